/*
 * Gets the Application by reflectively calling ActivityThread.currentApplication; any failure,
 * such as a missing class or method, returns null.
 */
package env;

import android.content.Context;

/**
 * The application Context: the running application.
 */
public final class AppContextHolder {
    private AppContextHolder() {
    }

    public static Context getContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Throwable ignored) {
            return null;
        }
    }
}
