// Stand-in for the quinox bundle update record (host): the bundle keys ("name@version") of updates applied to
// this install, kept in the shared preferences "quinox_bundle_update" (keys "update", "reusable").
package com.alipay.mobile.quinox.bundle;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

import com.alipay.mobile.quinox.bundle.tools.BundleHelper;

public class BundleUpdate {
    private static Set<String> read(Context context, String key) {
        return new HashSet<>(context.getSharedPreferences("quinox_bundle_update", Context.MODE_PRIVATE)
                .getStringSet(key, new HashSet<String>()));
    }

    static Set<String> getUpdateBundleKeys(Context context) { return read(context, "update"); }

    static Set<String> getReusableBundleKeys(Context context) { return read(context, "reusable"); }

    static Set<String> getUpdateBundleNames(Context context) {
        Set<String> names = new HashSet<>();
        for (String key : getUpdateBundleKeys(context)) names.add(BundleHelper.keyToName(key));
        return names;
    }
}
