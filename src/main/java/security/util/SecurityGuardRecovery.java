/*
 * Handles a security exception with error code 199 by writing the names of five native libraries
 * to the default shared preferences under force_extract_native_so_set. The trace log describes
 * this as notifying the framework to force extraction. The write happens at most once per
 * instance, guarded by forceExtractTriggered. It is skipped when config_force_extract_sg_so is
 * stored as false in the same preferences.
 */
package security.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.wireless.security.open.SecException;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.quinox.utils.SharedPreferenceUtil;

import java.util.HashSet;
import java.util.Set;

public class SecurityGuardRecovery {

    public static final String TAG = "SecurityGuardRecoveryUtil";
    public static volatile SecurityGuardRecovery instance;
    /**
     * Set once and never cleared, so later matching errors on this instance do nothing.
     */
    public volatile boolean forceExtractTriggered;

    public static final int RECOVERY_ERROR_CODE = 199;

    public static SecurityGuardRecovery getInstance() {
        if (instance == null) {
            synchronized (SecurityGuardRecovery.class) {
                if (instance == null) {
                    instance = new SecurityGuardRecovery();
                }
            }
        }

        return instance;
    }

    public void onSecException(Context context, SecException e) {

        if (e == null) {
            return;
        }

        if (context == null) {
            return;
        }

        // Only error code 199 triggers recovery. Any other code is ignored, as are a null context
        // and a null exception.
        if (RECOVERY_ERROR_CODE == e.getErrorCode()) {
            forceExtractNativeSo(context);
        }
    }

    public final void forceExtractNativeSo(Context context) {

        if (forceExtractTriggered) {
            return;
        }

        // The second check under the lock lets only one caller set the flag and continue. The flag
        // is set before the preferences work, so a failure after this point is not retried.
        synchronized (this) {
            if (forceExtractTriggered) {
                return;
            }

            forceExtractTriggered = true;
        }

        SharedPreferences sp = SharedPreferenceUtil.getInstance().getDefaultSharedPreference(context);

        // Defaults to true, so recovery runs unless this key was stored as false.
        boolean forceExtractSgSoConfig = sp.getBoolean("config_force_extract_sg_so", true);

        if (forceExtractSgSoConfig) {
            Set<String> forceExtractNativeSoSet = new HashSet<>(5);
            forceExtractNativeSoSet.add("libsgavmp.so");
            forceExtractNativeSoSet.add("libsgmain.so");
            forceExtractNativeSoSet.add("libsgmisc.so");
            forceExtractNativeSoSet.add("libsgnocaptcha.so");
            forceExtractNativeSoSet.add("libsgsecuritybody.so");
            // apply updates the in-memory preferences at once and writes to disk asynchronously.
            // The new set replaces any earlier value under this key.
            sp.edit().putStringSet("force_extract_native_so_set", forceExtractNativeSoSet).apply();
            LoggerFactory.getTraceLogger().info(TAG, "notify framework to force extract security guard so");

        } else {
            LoggerFactory.getTraceLogger().info(TAG, "config_force_extract_sg_so = false");
        }
    }
}
