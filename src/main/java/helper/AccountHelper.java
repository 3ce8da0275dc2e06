package helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.sollator.sdk.R;
import com.sollator.sdk.databean.DeviceInfo;
import com.sollator.sdk.databean.UserInfo;
import com.sollator.sdk.ui.bath.BathNetActivity;
import com.sollator.sdk.ui.blower.BlowerNetActivity;
import com.sollator.sdk.ui.drink.DrinkNetActivity;
import com.sollator.sdk.ui.search.DeviceBtConnectActivity;
import com.sollator.sdk.ui.wash.WashingNetActivity;
import com.sollator.sdk.utils.DeviceInfoManager;
import com.sollator.sdk.widget.Effectstype;

import org.greenrobot.eventbus.EventBus;

import java.text.DecimalFormat;

import ui.dialog.NiftyDialog;

/**
 * The Kailu SDK's settings (server, MQTT broker, app keys, title) and its account helpers: the logged-in user kept
 * as JSON under "user_info" in the "adminInfo" preferences, money in thousandths of a yuan, MACs, and the shared
 * dialogs and routing.
 */
public class AccountHelper {

    public static String baseUrl;
    public static String url;
    public static String mqttUrl;
    public static String host;
    public static String appId;
    public static String appSecret;
    public static String homeTitle;

    public static UserInfo readUserInfo(SharedPreferences prefs) {
        String json = prefs.getString("user_info", "");
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return new Gson().fromJson(json, UserInfo.class);
    }

    /** Suffix of the per-user preference keys: the account id of the logged-in user. */
    public static String getUserKey(SharedPreferences prefs) {
        UserInfo userInfo = readUserInfo(prefs);
        return userInfo == null ? "" : String.valueOf(userInfo.accountId);
    }

    public static boolean isLoggedIn(Context context) {
        return readUserInfo(context.getSharedPreferences("adminInfo", Context.MODE_PRIVATE)) != null;
    }

    public static String formatMoney(int thousandths) {
        return new DecimalFormat("0.00").format(thousandths / 1000.0);
    }

    public static String formatMoney(int thousandths, String unit) {
        return formatMoney(thousandths) + unit;
    }

    /** "AABBCCDDEEFF" to "AA:BB:CC:DD:EE:FF"; a MAC that has colons already stays as it is. */
    public static String formatMac(String mac) {
        if (mac == null || mac.contains(":")) {
            return mac;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < mac.length(); i += 2) {
            if (i > 0) {
                sb.append(':');
            }
            sb.append(mac, i, Math.min(i + 2, mac.length()));
        }
        return sb.toString().toUpperCase();
    }

    /** The fields of a QR code; an empty separator leaves the code whole. */
    public static String[] splitCode(String code, String separator) {
        return separator.isEmpty() ? new String[]{code} : code.split(java.util.regex.Pattern.quote(separator));
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** The server can only be reached with a network and a configured base URL. */
    public static boolean isServerReachable(Activity activity) {
        return !TextUtils.isEmpty(baseUrl) && isNetworkAvailable(activity);
    }

    public static void showToast(Context context, CharSequence msg, int gravity) {
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        toast.setGravity(gravity, 0, 0);
        toast.show();
    }

    public static void showToast(Context context, int resId, int gravity) {
        showToast(context, context.getString(resId), gravity);
    }

    public static void showNoNetworkDialog(final NiftyDialog dialog, Context context) {
        showMessageDialog(dialog, context, context.getString(R.string.no_network), null);
    }

    public static void showLoginDialog(final NiftyDialog dialog, Context context) {
        showMessageDialog(dialog, context, "请先登录", context);
    }

    public static void showLoginExpiredDialog(Context context, SharedPreferences prefs, NiftyDialog dialog) {
        handleAccountError(context, prefs, dialog, "登录已过期，请重新登录");
    }

    /** The account is no longer valid: the stored user is dropped, and the page closes on OK. */
    public static void handleAccountError(Context context, SharedPreferences prefs, NiftyDialog dialog, String msg) {
        prefs.edit().remove("user_info").apply();
        showMessageDialog(dialog, context, msg, context);
    }

    private static void showMessageDialog(final NiftyDialog dialog, Context context, String msg, final Context finishOnOk) {
        if (dialog == null) {
            return;
        }
        dialog.withTitle(context.getString(R.string.tips))
                .withMessage(msg)
                .withEffect(Effectstype.Fadein)
                .withCancelable(false)
                .withSecondButtonText(context.getString(R.string.i_known))
                .withSecondButtonClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        if (finishOnOk instanceof Activity) {
                            ((Activity) finishOnOk).finish();
                        }
                    }
                })
                .show();
    }

    /** Stores the device bound over Bluetooth and tells the open pages of its type. */
    public static void saveDeviceInfo(Context context, DeviceInfo deviceInfo) {
        DeviceInfoManager.updateCacheDeviceInfo(context, deviceInfo);
        switch (deviceInfo.Dsbtypeid) {
            case 4:
                EventBus.getDefault().q("BATH_BT_BIND");
                break;
            case 5:
                EventBus.getDefault().q("DRINK_BT_BIND");
                break;
            case 6:
                EventBus.getDefault().q("WASH_BT_BIND");
                break;
            case 7:
                EventBus.getDefault().q("BLOWER_BT_NEW_BIND");
                break;
        }
    }

    /** Stores the device and opens its page: the network page when it is reachable so, else the Bluetooth connect page. */
    public static void openDevice(Context context, DeviceInfo deviceInfo) {
        DeviceInfoManager.updateCacheDeviceInfo(context, deviceInfo);
        Intent intent = new Intent();
        boolean net = deviceInfo.devTypeStatus == 4 || deviceInfo.devTypeStatus == 7
                || (deviceInfo.devTypeStatus == 5 && deviceInfo.isOnline == 1);
        if (!net) {
            intent.setClass(context, DeviceBtConnectActivity.class);
        } else if (deviceInfo.Dsbtypeid == 5) {
            intent.setClass(context, DrinkNetActivity.class);
        } else if (deviceInfo.Dsbtypeid == 6) {
            intent.setClass(context, WashingNetActivity.class);
        } else if (deviceInfo.Dsbtypeid == 7) {
            intent.setClass(context, BlowerNetActivity.class);
        } else {
            intent.setClass(context, BathNetActivity.class);
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("KEY_DEVICE_INFO", deviceInfo);
        intent.putExtras(bundle);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
