// MYWeb sample placeholder: nothing in the code loads it; its id is fixed by nebulamyweb.R.
