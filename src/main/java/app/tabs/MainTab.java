/*
 * Defines a tab titled TabTitles.MAIN whose applyState does nothing.
 */
package app.tabs;

import android.os.Bundle;

import base.BaseTab;

public final class MainTab extends BaseTab {
    @Override
    public final void applyState(Bundle state) {
    }

    @Override
    public final String getTitle() {
        return TabTitles.MAIN;
    }
}
