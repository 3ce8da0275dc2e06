// Stand-in for the quinox agent (host framework): finds an installed bundle by name among those the bundle
// manager installed (<plugins>/bundles.cfg "name=location", versions from its update record "name@version").
package com.alipay.mobile.quinox.api;

import android.content.Context;

import com.alipay.mobile.quinox.bundle.Bundle;
import com.alipay.mobile.quinox.bundle.tools.BundleHelper;
import com.alipay.mobile.quinox.utils.ContextHolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Properties;

public class QuinoxAgent {
    private static final QuinoxAgent INSTANCE = new QuinoxAgent();

    public static QuinoxAgent getInstance() { return INSTANCE; }

    public Bundle findBundleByName(String name) {
        Context context = ContextHolder.getContext();
        File cfgFile = new File(context.getDir("plugins", Context.MODE_PRIVATE), "bundles.cfg");
        Properties cfg = new Properties();
        if (cfgFile.isFile()) {
            try (InputStream in = new FileInputStream(cfgFile)) {
                cfg.load(in);
            } catch (IOException e) {
                return null;
            }
        }
        String location = cfg.getProperty(name);
        if (location == null) {
            return null;
        }
        String version = null;
        for (String key : context.getSharedPreferences("quinox_bundle_update", Context.MODE_PRIVATE)
                .getStringSet("update", new HashSet<String>())) {
            if (BundleHelper.keyToName(key).equals(name)) {
                version = BundleHelper.keyToVersion(key);
            }
        }
        return new Bundle(name, location, version);
    }
}
