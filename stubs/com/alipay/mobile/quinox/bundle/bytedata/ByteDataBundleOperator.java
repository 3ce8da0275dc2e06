// Stand-in for the quinox bundle config reader (host framework): the installed bundles are listed in
// <plugins>/bundles.cfg, one "name=location" a line; a bundle zip names itself in META-INF/MANIFEST.MF
// (Bundle-Name), else by its file name.
package com.alipay.mobile.quinox.bundle.bytedata;

import com.alipay.mobile.quinox.bundle.Bundle;
import com.alipay.mobile.quinox.bundle.IBundle;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

public class ByteDataBundleOperator {
    protected final File pluginsDir;
    protected final String version;

    public ByteDataBundleOperator(File pluginsDir) { this(pluginsDir, null); }

    public ByteDataBundleOperator(File pluginsDir, String version) {
        this.pluginsDir = pluginsDir;
        this.version = version;
    }

    protected String cfgName() { return "bundles.cfg"; }

    public void readBundlesFromCfg(List<String> names, Map<String, IBundle> bundles) throws IOException {
        Properties cfg = new Properties();
        try (InputStream in = new FileInputStream(new File(pluginsDir, cfgName()))) {
            cfg.load(in);
        }
        for (String name : cfg.stringPropertyNames()) {
            names.add(name);
            bundles.put(name, new Bundle(name, cfg.getProperty(name)));
        }
    }

    public Bundle createBundleFromZipFile(String path) throws IOException {
        String name = null;
        try (JarFile jar = new JarFile(path)) {
            Manifest manifest = jar.getManifest();
            if (manifest != null) name = manifest.getMainAttributes().getValue("Bundle-Name");
        }
        if (name == null) {
            name = new File(path).getName();
            if (name.endsWith(".zip") || name.endsWith(".jar")) name = name.substring(0, name.length() - 4);
        }
        return new Bundle(name, path);
    }
}
