// Stand-in for the DTN engine's client interface (IZHttpClient): told of a config change, and started.
package com.alipay.mobile.common.transport.http.zhttpclient;

public interface IZHttpClient {
    void notifyConfigChanged();

    void initialize();
}
