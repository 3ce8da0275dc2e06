// Stand-in for the HMS GRS SDK's app settings (com.huawei.hms.framework.network.grs.GrsApp): getBrand(sep) is the
// asset folder of the phone's brand followed by sep, "" on Huawei's own brand, else the lower-case maker.
package com.huawei.hms.framework.network.grs;

import android.os.Build;

import java.util.Locale;

public final class GrsApp {
    private static final GrsApp INSTANCE = new GrsApp();

    public static GrsApp getInstance() { return INSTANCE; }

    public String getBrand(String separator) {
        String maker = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase(Locale.ROOT);
        return maker.isEmpty() || maker.contains("huawei") ? "" : maker + separator;
    }
}
