/*
 * Registers a crash callback that attaches the current update bundle keys to uncaught exception
 * reports. The callback joins the keys from BundleKeys.getUpdateBundleKeys with "|". It returns
 * null when there are no keys or when building the string throws.
 */
package app.quatedor;

import android.content.Context;

import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.common.logging.api.UncaughtExceptionCallback;

import java.util.Set;

public final class ExceptionInfoRegistrar {
    public static void registerExceptionInfo(final Context context) {
        LoggerFactory.getLogContext().setupExceptionHandler(new UncaughtExceptionCallback() {
            @Override
            public String getExternalExceptionInfo(Thread thread, Throwable ex) {
                try {
                    Set<String> updateBundleKeys = BundleKeys.getUpdateBundleKeys(context);
                    if ((updateBundleKeys != null) && !updateBundleKeys.isEmpty()) {
                        StringBuilder builder = new StringBuilder();
                        for (String key : updateBundleKeys) {
                            builder.append(key).append("|");
                        }
                        // The set is non-empty here, so exactly one trailing separator exists to
                        // remove; keys a and b give "a|b".
                        builder.deleteCharAt(builder.length() - 1);
                        return builder.toString();
                    }
                } catch (Throwable e) {
                    LoggerFactory.getTraceLogger().error("ValraTec", e);
                }
                return null;
            }
        }, 0);
    }
}
