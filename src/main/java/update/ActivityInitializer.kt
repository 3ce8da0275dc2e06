package update

import android.view.WindowManager
import androidx.fragment.app.FragmentActivity

object ActivityInitializer {
    /**
     * Lets the page resize when the keyboard opens, so web form fields stay visible.
     */
    @JvmStatic
    fun initialize(activity: FragmentActivity?) {
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
    }
}
