/*
 * Reads string settings from the "CommonConfigEncrypt" shared preferences through the shared
 * INSTANCE, opening the file lazily on the first read.
 */
package prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.alipay.mobile.common.logging.api.LoggerFactory;

public class PrefsConfig {
    public static final String PREFIX = "pla_";
    public static PrefsConfig INSTANCE = new PrefsConfig();
    public SharedPreferences prefs = null;

    public final void initPrefs() {
        Context applicationContext = LoggerFactory.getLogContext().getApplicationContext();
        if (applicationContext != null) {
            this.prefs = applicationContext.getSharedPreferences("CommonConfigEncrypt", 0);
        }
    }

    /**
     * Looks up PREFIX plus key, so "timeout" reads "pla_timeout". If no application context is
     * available yet, prefs stays null, null is returned, and the next call tries again.
     */
    public String getConfigValue(String key) {
        if (this.prefs == null) {
            initPrefs();
        }
        if (this.prefs != null) {
            return this.prefs.getString(PREFIX + key, null);
        }
        return null;
    }

}
