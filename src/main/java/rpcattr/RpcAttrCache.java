/*
 * Keeps one process-wide map from key to parsed RpcAttr. put parses the raw value once, and get
 * returns that value or null.
 */
package rpcattr;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The gateway's RPC attributes by "AppId_operationType".
 */
public class RpcAttrCache {
    public static final RpcAttrCache instance = new RpcAttrCache();

    public final Map<String, RpcAttr> attrs = new ConcurrentHashMap<>();

    public static RpcAttrCache getInstance() {
        return instance;
    }

    public RpcAttr get(String key) {
        return attrs.get(key);
    }

    public void put(String key, String value) {
        // A later put for the same key replaces the earlier entry.
        attrs.put(key, new RpcAttr(value));
    }
}
