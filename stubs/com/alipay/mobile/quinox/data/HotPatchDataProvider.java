// Stand-in for the quinox hot-patch data provider: values the host keeps for the startup of a patch.
package com.alipay.mobile.quinox.data;

import java.util.concurrent.ConcurrentHashMap;

public class HotPatchDataProvider {
    private static final ConcurrentHashMap<String, Object> DATA = new ConcurrentHashMap<>();

    public static void putData(String key, Object value) { DATA.put(key, value); }
}
