// Stand-in for the quinox bundle manager (host framework): installs updated bundle files into the plugins dir and
// lists them in <plugins>/bundles.cfg ("name=location"); the update keys ("name@version", from the file name)
// go to the update record (BundleUpdate). Installed code is loaded at the next launch, so an update never takes
// effect at once.
package com.alipay.mobile.quinox.bundle;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.alipay.mobile.quinox.bundle.tools.BundleHelper;
import com.alipay.mobile.quinox.utils.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

public class BundleManager {
    private final Context context;

    public BundleManager(Context context) { this.context = context; }

    public synchronized Boolean updateBundles(List<String> paths, List<String> removeNames, Set<String> updatedNames,
            boolean sync, boolean force, Bundle scheme) throws IOException {
        File pluginsDir = context.getDir("plugins", Context.MODE_PRIVATE);
        File cfgFile = new File(pluginsDir, "bundles.cfg");
        Properties cfg = new Properties();
        if (cfgFile.isFile()) {
            try (InputStream in = new FileInputStream(cfgFile)) {
                cfg.load(in);
            }
        }
        SharedPreferences record = context.getSharedPreferences("quinox_bundle_update", Context.MODE_PRIVATE);
        Set<String> keys = new HashSet<>(record.getStringSet("update", new HashSet<String>()));
        for (String name : removeNames) {
            cfg.remove(name);
            keys.removeIf(k -> BundleHelper.keyToName(k).equals(name));
        }
        for (String path : paths) {
            File file = new File(path);
            String key = file.getName().replaceFirst("\\.[^.@]*$", "");
            String name = BundleHelper.keyToName(key);
            File installed = new File(pluginsDir, file.getName());
            if (!FileUtil.copyFile(file, installed)) throw new IOException("Failed to install " + path);
            cfg.setProperty(name, installed.getAbsolutePath());
            keys.removeIf(k -> BundleHelper.keyToName(k).equals(name));
            keys.add(key);
            updatedNames.add(name);
        }
        try (OutputStream out = new FileOutputStream(cfgFile)) {
            cfg.store(out, null);
        }
        record.edit().putStringSet("update", keys).commit();
        return Boolean.FALSE;
    }
}
