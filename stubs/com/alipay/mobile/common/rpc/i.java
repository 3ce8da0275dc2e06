// Stand-in for the mPaaS RPC client's header event (obfuscated name com.alipay.mobile.common.rpc.i): b holds the
// headers of one RPC response.
package com.alipay.mobile.common.rpc;

import com.alipay.mobile.common.transport.http.HttpUrlHeader;

public final class i {
    public final HttpUrlHeader b;

    public i(HttpUrlHeader b) {
        this.b = b;
    }
}
