// Stand-in for the quinox remote-bundle record (host framework): the bundles a remote update reuses, by bundle
// name. The stand-in host fetches no remote bundles, so none is reused.
package com.alipay.mobile.quinox.bundle;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class MPaaSRemoteBundle {
    private static final MPaaSRemoteBundle INSTANCE = new MPaaSRemoteBundle();
    private final Map<String, Map<String, Set<String>>> reused = new HashMap<>();

    public static MPaaSRemoteBundle getInstance() { return INSTANCE; }

    public Map<String, Map<String, Set<String>>> getReusedBundle() { return reused; }
}
