package dialutil;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

/**
 * Campus network dial-up for the dial channel: watches the network while the Dart page is open and logs the
 * account in or out. The campus dial service is not reachable from this build (no server of it is named in the
 * code), so a login is refused with a message.
 */
public class DialUtil {

    private static final String TAG = "DialUtil";

    private static ConnectivityManager.NetworkCallback networkCallback;

    public static void registerListeners(Activity activity) {
        if (networkCallback != null) {
            return;
        }
        networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                Log.d(TAG, "network available: " + network);
            }

            @Override
            public void onLost(Network network) {
                Log.d(TAG, "network lost: " + network);
            }
        };
        manager(activity).registerDefaultNetworkCallback(networkCallback);
    }

    public static void login2(Activity activity, String id, String pwd, Integer simCarrier) {
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(pwd)) {
            Toast.makeText(activity, "请输入账号和密码", Toast.LENGTH_SHORT).show();
            return;
        }
        Log.d(TAG, "login " + id + " carrier " + simCarrier);
        Toast.makeText(activity, "拨号服务不可用", Toast.LENGTH_SHORT).show();
    }

    public static void logout2(Activity activity) {
        Log.d(TAG, "logout");
    }

    public static void dispose(Activity activity) {
        if (networkCallback != null) {
            manager(activity).unregisterNetworkCallback(networkCallback);
            networkCallback = null;
        }
    }

    public static void destroy(Activity activity) {
        logout2(activity);
        dispose(activity);
    }

    private static ConnectivityManager manager(Activity activity) {
        return (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
    }
}
