/*
 * Gathers device details: a singleton that builds an id from the IMEI and IMSI getters, the
 * current locale string, and a network type classification. getShortId goes through the singleton
 * to take a prefix of that id.
 */
package netutil;

import android.content.Context;
import android.net.NetworkInfo;
import android.text.TextUtils;

import java.util.Locale;

public class DeviceInfoHelper {
    public static DeviceInfoHelper instance;

    public static final String EMPTY = "";

    /**
     * Lazily creates a single instance. Only the first call's context reaches the constructor,
     * which keeps nothing from it.
     */
    public static DeviceInfoHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceInfoHelper(context);
        }

        return instance;
    }

    public DeviceInfoHelper(Context context) {
    }

    /**
     * Joins the two getters' values with "|", putting a fixed 15-character filler in place of an
     * empty IMSI.
     */
    public String getDeviceId() {
        String deviceId = this.getImei() + "|";
        String imsi = this.getImsi();
        if (TextUtils.isEmpty(imsi)) {
            deviceId = deviceId + "000000000000000";
        } else {
            deviceId = deviceId + imsi;
        }
        return deviceId;
    }

    /**
     * Returns Locale.toString, for example "en_US". A null context or any failure gives EMPTY.
     */
    public static String getLocale(Context context) {
        if (context == null) {
            return EMPTY;
        }

        try {
            Locale currentLocale = context.getResources().getConfiguration().locale;
            String locale = currentLocale.toString();
            return locale;
        } catch (Throwable e) {
            return EMPTY;
        }
    }

    /**
     * Type 0 (mobile) maps the subtype through i.a, type 1 (Wi-Fi) gives WIFI, and anything else,
     * no info, or an exception gives NONE.
     */
    public static com.alipay.sdk.m.y.i getNetworkType(Context context) {
        try {
            NetworkInfo networkInfo = com.alipay.sdk.m.a0.b_2.a(null, context);
            if (networkInfo != null && networkInfo.getType() == 0) {
                return com.alipay.sdk.m.y.i.a(networkInfo.getSubtype());
            } else {
                return networkInfo != null && networkInfo.getType() == 1 ? com.alipay.sdk.m.y.i.WIFI : com.alipay.sdk.m.y.i.NONE;
            }
        } catch (Exception e) {
            return com.alipay.sdk.m.y.i.NONE;
        }
    }

    public static String getShortId(Context context){
        String imeiImsi = DeviceInfoHelper.getInstance(context).getDeviceId();
        // Takes the first eight characters of the id, which throws if the joined string is shorter
        // than that.
        return imeiImsi.substring(0,8);
    }


    public String getNoValue() {
        return EMPTY;
    }

    public String getImei(){
        return "000000000000000";
    }

    public String getImsi(){
        return "000000000000000";
    }
}
