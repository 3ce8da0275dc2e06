/*
 * Request type with one extra flag; when set, RpcHttpWorker sends the request through DtnRpcClient
 * instead of its base path.
 */
package app.rpc.http;

import com.alipay.mobile.common.transport.http.s_2;

public class DtnRequest extends s_2 {
    public boolean dtnEnabled;

    public DtnRequest(String str) {
        super(str);
    }

    public boolean getDtnEnabled() {
        return this.dtnEnabled;
    }

    public void setDtnEnabled(boolean enabled) {
        this.dtnEnabled = enabled;
    }
}
