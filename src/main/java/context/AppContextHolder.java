package context;

import android.content.Context;

import com.alipay.mobile.framework.LauncherApplicationAgent;

/** The application context, for code that has none handed in: the host's Application. */
public class AppContextHolder {
    public static Context getContext() {
        return LauncherApplicationAgent.getInstance().getApplicationContext();
    }
}
