/*
 * Reports the app's own uid and whether the device manufacturer name contains certain brand
 * substrings. Each brand check caches its answer in a nullable static Boolean, so
 * Build.MANUFACTURER is upper-cased and scanned only on the first call.
 */
package galrerio;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.alipay.mobile.common.transport.utils.LogUtil2;

public class VendorUtils {
    public static Boolean cachedHonor;
    public static Boolean cachedOppo;
    public static Boolean cachedVivo;

    /**
     * Returns -1 when the package lookup throws, so callers must read -1 as unknown rather than as
     * a real uid.
     */
    public static int getUid(Context ctx) {
        int uid;
        try {
            ApplicationInfo ai = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
            uid = ai.uid;
        } catch (Throwable t) {
            LogUtil2.e("VendorUtils", "getUid ex= " + t.toString());
            uid = -1;
        }

        return uid;
    }

    public static boolean isHonor() {
        if (null == cachedHonor) {
            cachedHonor = Build.MANUFACTURER.toUpperCase().contains("HONOR");
        }

        return cachedHonor;
    }

    public static boolean isOppo() {
        if (null == cachedOppo) {
            final String mf = Build.MANUFACTURER.toUpperCase();
            // One flag covers three manufacturer substrings, so a match on any of them makes the
            // result true.
            cachedOppo = mf.contains("OPPO") || mf.contains("REALME") || mf.contains("ONEPLUS");
        }

        return cachedOppo;
    }

    public static boolean isVivo() {
        if (null == cachedVivo) {
            cachedVivo = Build.MANUFACTURER.toUpperCase().contains("VIVO");
        }

        return cachedVivo;
    }
}
