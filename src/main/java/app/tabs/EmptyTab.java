/*
 * Defines a tab whose title is null and whose applyState does nothing.
 */
package app.tabs;

import android.os.Bundle;

import base.BaseTab;

public final class EmptyTab extends BaseTab {

    @Override
    public final String getTitle() {
        return null;
    }

    @Override
    public final void applyState(Bundle state) {

    }
}
