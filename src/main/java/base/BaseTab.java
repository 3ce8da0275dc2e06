package base;

import android.os.Bundle;

/** A tab: its title, and the saved state it takes back. */
public abstract class BaseTab {
    public abstract String getTitle();

    public abstract void applyState(Bundle state);
}
