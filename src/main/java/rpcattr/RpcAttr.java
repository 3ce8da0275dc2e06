package rpcattr;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * The gateway's attributes of an RPC API ("x-mgs-rpc-attr"): a JSON object whose "version" the client sends back,
 * or a bare version number.
 */
public class RpcAttr {
    public final String value;
    public final long version;

    public RpcAttr(String value) {
        this.value = value;
        this.version = parseVersion(value);
    }

    public static long parseVersion(String value) {
        try {
            String v = value.trim();
            if (v.startsWith("{")) {
                JSONObject json = JSON.parseObject(v);
                return json.getLongValue("version");
            }
            return Long.parseLong(v);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    public long getVersion() {
        return version;
    }
}
