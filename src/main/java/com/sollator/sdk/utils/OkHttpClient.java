/*
 * Lazily builds one process-wide okhttp3 client and hands it out through getHttpClient. The client
 * uses the application context, a 100 MiB disk cache under the app cache directory, retry on
 * connection failure, TLS settings from SSLSocketFactoryUtils, the proxy from ProxyManager and
 * NetWorkInterceptor at both interceptor stages. The class shares its simple name with
 * okhttp3.OkHttpClient, so the library type is always written fully qualified.
 */
package com.sollator.sdk.utils;

import android.content.Context;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;

/**********************************************************************************************************
 *
 * File : OkHttpClient class
 * Description : 请求连接
 *
 *
 **********************************************************************************************************/
public class OkHttpClient {

    private static final int HTTP_CONNECT_TIME_OUT = 30;

    private static final int HTTP_READ_TIME_OUT = 12;

    private static final int HTTP_WRITE_TIME_OUT = 12;

    private final okhttp3.OkHttpClient mHttpClient;

    private static volatile OkHttpClient instance;

    private OkHttpClient(Context context) {

        // The application context is kept instead of the caller's, so the singleton does not hold
        // on to an activity.
        Context mContext = context.getApplicationContext();

        NetWorkInterceptor netWorkInterceptor = new NetWorkInterceptor();

        netWorkInterceptor.setContext(mContext);

        File cFile = new File(mContext.getCacheDir(), "OkHttpCache");

        // 1024 * 1024 * 100 = 104,857,600 bytes.
        Cache cache = new Cache(cFile, 1024 * 1024 * 100);

        mHttpClient = new okhttp3.OkHttpClient.Builder()

                .retryOnConnectionFailure(true)

                .cache(cache)

                .connectTimeout(HTTP_CONNECT_TIME_OUT, TimeUnit.SECONDS)

                .writeTimeout(HTTP_WRITE_TIME_OUT, TimeUnit.SECONDS)

                .readTimeout(HTTP_READ_TIME_OUT, TimeUnit.SECONDS)

                .sslSocketFactory(SSLSocketFactoryUtils.getInstance().getmSslSocketFactory(), SSLSocketFactoryUtils.getInstance().getmTrustManager())

                .hostnameVerifier(SSLSocketFactoryUtils.getInstance().getHostnameVerifier())

                .proxySelector(ProxyManager.getInstance().getProxy())

                .addInterceptor(netWorkInterceptor)

                .addNetworkInterceptor(netWorkInterceptor)

                .build();

    }

    public static OkHttpClient getInstance(Context context) {

        // Double-checked locking on the volatile field; only the first caller's context is used,
        // and later ones are ignored.
        if (instance == null) {

            synchronized (OkHttpClient.class) {

                if (instance == null) {
                    instance = new OkHttpClient(context);
                }
            }
        }

        return instance;
    }


    public okhttp3.OkHttpClient getHttpClient() {
        return mHttpClient;
    }


}
