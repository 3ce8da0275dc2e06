/*
 * ProxySelector that returns a direct connection for every URI, so clients using it ignore any
 * system or configured proxy. A single instance is created lazily by the holder class.
 */
package com.sollator.sdk.utils;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

/**********************************************************************************************************
 *
 * File : MyProxySelector class
 * Description : 禁 止 http 网络代理
 *
 *
 **********************************************************************************************************/
public class MyProxySelector extends ProxySelector {

    private MyProxySelector() {

    }

    public static ProxySelector getInstance() {

        return SingletonInnerHolder.mInstance;

    }

    @Override
    public List<Proxy> select(URI uri) {

        return Collections.singletonList(Proxy.NO_PROXY);

    }

    /**
     * Nothing to record on failure, since no proxy is ever handed out.
     */
    @Override
    public void connectFailed(URI uri, SocketAddress socketAddress, IOException e) {


    }

    public static class SingletonInnerHolder {

        public static MyProxySelector mInstance = new MyProxySelector();

    }
}
