package app.releasestate;

import android.content.Context;

/** Whether the last dynamic-release result was processed, kept in the "ValraTecTools" preferences. */
public class ReleaseStateHelper {
    public static void updateState(Context context, boolean processed) {
        context.getSharedPreferences("ValraTecTools", Context.MODE_PRIVATE).edit().putBoolean("release_state", processed).apply();
    }
}
