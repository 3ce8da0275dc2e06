// Stand-in for the mPaaS transport core's DTN request type (DtnTransportRequest): a request that may be forced onto
// DTN.
package com.alipay.mobile.common.transport.http;

public class DtnTransportRequest extends TransportRequest {
    private boolean dtnForced;

    public DtnTransportRequest(String url) {
        super(url);
    }

    public boolean isDtnForced() { return dtnForced; }

    public void setDtnForced(boolean forced) { dtnForced = forced; }
}
