/*
 * Picks the worker for a request: a CacheWorker when v0_2.s accepts the request as a
 * BaseHttpRequest, otherwise a plain HttpWorker.
 */
package net.dralafen;

import com.alipay.mobile.common.transport.http.o_2;
import com.alipay.mobile.common.transport.http.s_2;
import com.alipay.mobile.common.transport.utils.v0_2;

import transport.BaseHttpRequest;
import worker.HttpWorker;

/**
 * 根据请求决定是否使用带网络缓存的 CacheWorker。
 */
public class CacheWorkerFactory {

    public static HttpWorker createWorker(o_2 config, s_2 reqSender) {
        return v0_2.s((BaseHttpRequest) reqSender) ? new CacheWorker(config, reqSender)
                : new HttpWorker(config, reqSender);
    }

}
