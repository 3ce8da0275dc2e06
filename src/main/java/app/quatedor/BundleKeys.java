/*
 * Reads bundle key and name sets from the bundle update framework by reflection and turns the
 * update keys into a name-to-version map. Each getter calls the same-named method on BundleUpdate
 * with the given Context. When that call throws or returns something other than a Set, the getter
 * logs and returns null, so callers must check for null. buildResourceVersionMap builds on
 * getUpdateBundleKeys.
 */
package app.quatedor;

import android.content.Context;

import com.alipay.mobile.quinox.bundle.BundleUpdate;
import com.alipay.mobile.quinox.bundle.tools.BundleHelper;
import com.alipay.mobile.quinox.utils.ReflectUtil;
import com.alipay.mobile.quinox.utils.TraceLogger;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class BundleKeys {
    public static Set<String> getReusableBundleKeys(Context app) {
        Set<String> reusableBundleKeys = null;
        try {
            Object obj = ReflectUtil.invokeMethod(BundleUpdate.class, "getReusableBundleKeys", new Class[] { Context.class }, new Object[] { app });
            // Only a Set result is accepted; anything else, including null, is logged as a warning
            // and leads to a null return.
            if ((obj != null) && (obj instanceof Set)) {
                reusableBundleKeys = (Set<String>) obj;
            } else {
                TraceLogger.w("ValraTec", "BundleUpdate.getReusableBundleKeys()=" + obj);
            }
        } catch (Throwable e) {
            TraceLogger.e("ValraTec", e);
        }
        return reusableBundleKeys;
    }

    public static Set<String> getUpdateBundleKeys(Context app) {
        Set<String> updateBundleKeys = null;
        try {
            Object obj = ReflectUtil.invokeMethod(BundleUpdate.class, "getUpdateBundleKeys", new Class[] { Context.class }, new Object[] { app });
            if ((obj != null) && (obj instanceof Set)) {
                updateBundleKeys = (Set<String>) obj;
            } else {
                TraceLogger.w("ValraTec", "BundleUpdate.getUpdateBundleKeys()=" + obj);
            }
        } catch (Throwable e) {
            TraceLogger.e("ValraTec", e);
        }
        return updateBundleKeys;
    }

    public static Set<String> getUpdateBundleNames(Context app) {
        Set<String> updateBundleNames = null;
        try {
            Object obj = ReflectUtil.invokeMethod(BundleUpdate.class, "getUpdateBundleNames", new Class[] { Context.class }, new Object[] { app });
            if ((obj != null) && (obj instanceof Set)) {
                updateBundleNames = (Set<String>) obj;
            } else {
                TraceLogger.w("ValraTec", "BundleUpdate.getUpdateBundleNames()=" + obj);
            }
        } catch (Throwable e) {
            TraceLogger.e("ValraTec", e);
        }
        return updateBundleNames;
    }

    /**
     * Returns an empty map, never null, when there are no update keys. Keys for which BundleHelper
     * yields a null name or version are skipped, and a later key with the same name, in set
     * iteration order, overwrites the earlier version.
     */
    public static Map<String, String> buildResourceVersionMap(Context appContext) {
        Map<String, String> resourceVersionMap = new HashMap<String, String>();
        Set<String> local_keys = getUpdateBundleKeys(appContext);
        if ((local_keys != null) && !local_keys.isEmpty()) {
            for (String key : local_keys) {
                String resId = BundleHelper.keyToName(key);
                String resVersion = BundleHelper.keyToVersion(key);
                if ((resId != null) && (resVersion != null)) {
                    resourceVersionMap.put(resId, resVersion);
                }
            }
        }
        return resourceVersionMap;
    }
}
