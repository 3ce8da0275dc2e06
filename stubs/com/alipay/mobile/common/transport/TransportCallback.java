// Stand-in for the mPaaS transport callback: progress of one transport request.
package com.alipay.mobile.common.transport;

import transport.RpcResponse;
import transport.TransportRequest;

public interface TransportCallback {
    void onCancelled(TransportRequest request);
    void onPreExecute(TransportRequest request);
    void onPostExecute(TransportRequest request, RpcResponse response);
    void onProgressUpdate(TransportRequest request, double progress);
    void onFailed(TransportRequest request, int code, String msg);
}
