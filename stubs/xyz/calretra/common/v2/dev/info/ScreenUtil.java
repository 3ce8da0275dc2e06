/* Stand-in for the AMPS ad SDK's screen helper (xyz.calretra.common.v2.dev.info): the screen width in pixels. */
package xyz.calretra.common.v2.dev.info;

import android.content.Context;

public class ScreenUtil {
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
