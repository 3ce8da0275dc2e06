/*
 * OkHttp interceptor that steers caching by connectivity. Offline requests are forced to the
 * cache. Responses get a Cache-Control header that demands revalidation when online but lets stale
 * entries serve when offline. OkHttpClient registers it as both an application and a network
 * interceptor. setContext must be called before use, because every connectivity check reads
 * mContext.
 */
package com.sollator.sdk.utils;

import android.content.Context;

import java.io.IOException;

import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**********************************************************************************************************
 *
 * File : NetWorkInterceptor class
 * Description :  自定义网络拦截器
 *
 *
 **********************************************************************************************************/
public class NetWorkInterceptor implements Interceptor {

    private Context mContext;

    public void setContext(Context context) {

        mContext = context;

    }

    @Override
    public Response intercept(Chain chain) throws IOException {

        Request request = chain.request();

        if (!GlobalTools.isConnected(mContext)) {

            // FORCE_CACHE makes OkHttp answer from the cache only, returning a 504 response if
            // nothing usable is cached.
            request = request.newBuilder()
                    .cacheControl(CacheControl.FORCE_CACHE)
                    .build();
        }

        Response response = chain.proceed(request);

        //处理得到的Response
        if (GlobalTools.isConnected(mContext)) {

            int maxAge = 0;

            // 有网络时 设置缓存超时时间为0秒
            response = response.newBuilder()
                    .header("Cache-Control", "public, max-age=" + maxAge)//设置缓存时间
                    .removeHeader("Pragma")//清除头信息
                    .build();

        } else {

            // 无网络时，设置超时为3周
            int maxStale = 60 * 60 * 24 * 21;

            // 60 * 60 * 24 * 21 = 1,814,400 seconds, i.e. 21 days.
            response = response.newBuilder()
                    .header("Cache-Control", "public, only-if-cached, max-stale=" + maxStale)//设置超时时间
                    .removeHeader("Pragma")
                    .build();

        }

        return response;
    }
}
