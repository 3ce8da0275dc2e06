package env;

import android.content.Context;

/**
 * The application Context, taken from the running application on first use.
 */
public final class AppContextHolder {
    private static Context context;

    private AppContextHolder() {
    }

    public static Context getContext() {
        if (context == null) {
            try {
                Context app = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
                context = app;
            } catch (Throwable ignored) {
                return null;
            }
        }
        return context;
    }
}
