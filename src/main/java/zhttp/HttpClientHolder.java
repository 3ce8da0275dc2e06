package zhttp;

import com.alipay.mobile.common.transport.http.zhttpclient.IZHttpClient;

/**
 * The DTN client of this process, once the DTN engine has handed it in; null before.
 */
public final class HttpClientHolder {
    public static volatile IZHttpClient client;

    private HttpClientHolder() {
    }

    public static IZHttpClient getClient() {
        return client;
    }
}
