package state;

import android.content.Context;

/** Whether a dynamic-release request is in flight, kept in the "ValraTecTools" preferences. */
public class RequestState {
    public static void setRequesting(Context context, boolean requesting) {
        context.getSharedPreferences("ValraTecTools", Context.MODE_PRIVATE).edit().putBoolean("requesting", requesting).apply();
    }
}
