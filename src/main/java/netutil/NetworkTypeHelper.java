/*
 * Reduces the active connection to a string code. No context or no active network gives "0",
 * mobile gives "1", any non-Wi-Fi type such as ethernet gives "0", and Wi-Fi gives "2", raised to
 * "3" when mobile data is also available.
 */
package netutil;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;

import java.lang.reflect.Method;

public class NetworkTypeHelper {

    public static class NetworkTypes {
        public static String UNKNOWN = "0";
        public static String MOBILE = "1";
        public static String WIFI = "2";
        public static String MOBILE_DATA_ACTIVE = "3";
    }

    public static String getNetworkTypeCode(Context context) {
        String typeCode = NetworkTypes.UNKNOWN;

        if (context == null) {
            return typeCode;
        }

        final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();

        if (activeNetwork == null) {
            return typeCode;
        }


        int linkType = activeNetwork.getType();
        if (linkType == ConnectivityManager.TYPE_MOBILE) {
            return NetworkTypes.MOBILE;
        }

        if (linkType != ConnectivityManager.TYPE_WIFI) {
            return typeCode;

        } else {
            typeCode = NetworkTypes.WIFI;
        }

        // On Wi-Fi, report whether mobile data is also usable
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            final boolean simPresent = TelephonyManager.SIM_STATE_ABSENT != telephonyManager.getSimState();
            // All three conditions must hold for "3". The mobile-data flag comes from a hidden
            // ConnectivityManager method reached by reflection. If it is missing, throws, or
            // returns null (failing on unboxing), the catch leaves the code at "2".
            final boolean permissionOk = (PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(context, Manifest.permission.CHANGE_NETWORK_STATE));
            Method getMobileDataEnabledMethod = ConnectivityManager.class.getDeclaredMethod("getMobileDataEnabled");
            getMobileDataEnabledMethod.setAccessible(true);
            Boolean mobileDataEnabled = (Boolean) getMobileDataEnabledMethod.invoke(connectivityManager);

            if (simPresent && permissionOk && mobileDataEnabled) {
                typeCode = NetworkTypes.MOBILE_DATA_ACTIVE;
            }
        } catch (Throwable r) {
            LogUtil2.logError(r);
        }

        return typeCode;
    }
}
