/*
 * Puts a cache in front of the network request of HttpWorker. fetchResponse first runs lookupCache
 * once, which asks cacheService for an entry keyed by buildCacheRequest and either answers from
 * the cache (a valid hit, or a 404 for an only-if-cached miss) or falls through to the network,
 * adding conditional headers when the entry has expired. A 200 network body is teed into the cache
 * through CacheInputStream, while a 304 for an expired entry updates the cache and replays the
 * cached body. cacheEntry is the shared state: the exception, header and stream hooks check
 * whether it is VALID so they do not act on a request already answered from cache, and
 * reportCacheState closes its stream and passes cache details with monitorData.
 */
package net.dralafen;

import android.os.SystemClock;
import android.text.TextUtils;

import com.alipay.mobile.common.netsdkextdependapi.nwcache.NwCacheEntry;
import com.alipay.mobile.common.netsdkextdependapi.nwcache.NwCacheEntry.NwCacheState;
import com.alipay.mobile.common.netsdkextdependapi.nwcache.NwCacheException;
import com.alipay.mobile.common.netsdkextdependapi.nwcache.NwCacheService;
import com.alipay.mobile.common.netsdkextdependapi.nwcache.NwCacheStreamWriter;
import com.alipay.mobile.common.transport.http.HttpException;
import com.alipay.mobile.common.transport.http.o_2;
import com.alipay.mobile.common.transport.http.s_2;
import com.alipay.mobile.common.transport.http.t_2;
import com.alipay.mobile.common.transport.utils.b0_2;
import com.alipay.mobile.common.transport.utils.i;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import network.CellularConfig;
import rpc.RpcResponse;

import rallerel.RalleRelUtil;

import org.apache.http.Header;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.message.BasicHttpResponse;

import response.HttpResponse2;
import worker.HttpWorker;
import worker.ResponseInputStream;

/**
 * 在 HttpWorker 的基础上增加网络缓存：请求前先查询缓存，命中有效缓存时直接返回缓存响应，
 * 缓存过期时发起条件请求，收到 200 响应时写入缓存。
 */
public class CacheWorker extends HttpWorker {
    /**
     * Read as a request parameter in processCacheEntry and also used as the strategy label joined
     * into CACHE_STRATEGY.
     */
    public static final String ONLY_IF_CACHED = "only-if-cached";

    /**
     * 标识是否调用过 lookupCache 方法。
     */
    public boolean cacheLookupStarted = false;

    /**
     * Obtained when the worker is constructed; the entry query, the stream write and the 304
     * update all go through it.
     */
    public NwCacheService cacheService = RalleRelUtil.getRalleRelService2();

    /**
     * 查询缓存时传入的参数表，之后从中读取 via、type 等信息。
     */
    public Map<String, String> cacheParams = new HashMap<String, String>();
    /**
     * Filled in processCacheEntry; reportCacheState joins the labels with "|".
     */
    public List<String> cacheStrategies = new ArrayList<String>();

    // 作为缓存 key 的请求，首次使用时创建
    public HttpRequest cacheRequest;

    /**
     * Set by lookupCache and cleared to null when the entry is unusable; null makes the hooks
     * below behave like plain HttpWorker, and VALID means the response already came from cache.
     */
    public NwCacheEntry cacheEntry;

    public CacheWorker(o_2 config, s_2 reqSender) {
        super(config, reqSender);
    }

    /**
     * Closes the entry's content stream whether or not it was read; failures are caught so
     * reporting continues.
     */
    private void closeCacheStream() {
        try {
            if (cacheEntry != null) {
                b0_2.h("RalleRelWorker", "close cache InputStream");
                InputStream cacheIs = cacheEntry.getContentInputStream();
                if (cacheIs != null) {
                    cacheIs.close();
                }
            }
        } catch (Throwable e) {
            b0_2.l("RalleRelWorker",
                    "cache input stream close failed, errMsg:" + e.toString());
        }
    }

    /**
     * Only VALID and EXPIRED entries are checked, since those become a response or get
     * revalidated; they need headers and a content length above zero, e.g. an EXPIRED entry with
     * length 0 is rejected. Every other state returns true, so NOTFOUND still reaches
     * processCacheEntry for the only-if-cached case.
     */
    public static boolean isEntryUsable(NwCacheEntry entry) {
        // 检查缓存有效性
        if (entry.getState() == NwCacheState.VALID
                || entry.getState() == NwCacheState.EXPIRED) {
            Collection<org.apache.http.Header> headers = entry.getHeaders();
            if (headers == null || headers.isEmpty()) {
                b0_2.e("RalleRelWorker", "[checkCache] no headers");
                return false;
            }
            int contentLength = entry.getContentLength();
            if (contentLength <= 0) {
                b0_2.e("RalleRelWorker", "[checkCache] invalid content length:"
                        + contentLength);
                return false;
            }
        }
        return true;
    }

    /**
     * Rebuilds a 200 from the stored headers and hands the entry's stream over as the body with
     * its stored length, so reading this response consumes the cache stream. The headers are
     * iterated without a null check, so callers rely on isEntryUsable having confirmed them.
     */
    public static HttpResponse buildCachedResponse(NwCacheEntry cacheEntry) {
        HttpResponse res = new BasicHttpResponse(HttpVersion.HTTP_1_1, HttpStatus.SC_OK, "OK");
        for (Header header : cacheEntry.getHeaders()) {
            res.addHeader(header.getName(), header.getValue());
        }
        res.setEntity(new InputStreamEntity(cacheEntry.getContentInputStream(), cacheEntry
                .getContentLength()));
        return res;
    }

    /**
     * 缓存未命中且要求 only-if-cached 时，构造此 404 响应。
     */
    public static HttpResponse buildNotFoundResponse(NwCacheEntry cacheEntry) {
        // A NOTFOUND entry may carry no headers, so they are copied only when present; the body is
        // a fixed text.
        HttpResponse res = new BasicHttpResponse(HttpVersion.HTTP_1_1,
                HttpStatus.SC_NOT_FOUND, "NOT_FOUND");
        Collection<Header> headers = cacheEntry.getHeaders();
        if (headers != null) {
            for (Header header : headers) {
                res.addHeader(header.getName(), header.getValue());
            }
        }
        res.setEntity(new ByteArrayEntity("not found".getBytes()));
        return res;
    }

    /**
     * Once a valid cache hit has answered, a later network error is not passed to the parent, so
     * it cannot replace the cached result.
     */
    @Override
    public void handleException(HttpException exception) {
        /**
         * 如果已命中有效缓存，则忽略此异常。
         */
        if (cacheEntry == null || cacheEntry.getState() != NwCacheState.VALID) {
            super.handleException(exception);
        }
    }

    /**
     * A 304 counts as revalidation only when the entry is EXPIRED; then the cached body is
     * returned through revalidateCache instead of the empty 304, and any other status goes to the
     * parent.
     */
    @Override
    public RpcResponse handleResponse(s_2 reqSender, HttpResponse res,
            int httpStatus, String resData) {
        RpcResponse finalRes = null;
        // 缓存过期且服务端返回 304 时，使用缓存内容作为响应
        if (httpStatus == HttpStatus.SC_NOT_MODIFIED && cacheEntry != null
                && cacheEntry.getState() == NwCacheState.EXPIRED) {
            t_2 firstRes = revalidateCache(res, httpStatus, resData, null);
            // processResponse applies only to HttpResponse2 results; other types are returned
            // without it.
            if (firstRes instanceof HttpResponse2) {
                processResponse((HttpResponse2) firstRes);
            } else {
                b0_2.l("RalleRelWorker", "[handleResponse] Unknown response class = "
                        + firstRes.getClass().getName());
            }
            finalRes = firstRes;
        } else {
            finalRes = super.handleResponse(reqSender, res, httpStatus, resData);
        }
        return finalRes;
    }

    /**
     * Same VALID check as handleException, so the parent's header handling is skipped for a
     * request answered from cache.
     */
    @Override
    public void handleResponseHeaders(HttpResponse httpResponse) {
        /**
         * 如果已命中有效缓存，则忽略此回调。
         */
        if (cacheEntry == null || cacheEntry.getState() != NwCacheState.VALID) {
            super.handleResponseHeaders(httpResponse);
        }
    }

    /**
     * Called at the start of lookupCache so later fetchResponse calls on the same worker skip the
     * cache.
     */
    public final void markCacheLookup() {
        cacheLookupStarted = true;
    }

    public final boolean isCacheLookupStarted() {
        return cacheLookupStarted;
    }

    /**
     * Only 200 bodies are written to the cache; any other status gets the parent's wrapper
     * unchanged.
     */
    @Override
    public ResponseInputStream wrapResponseStream(InputStream instream, 
            HttpResponse res) {
        int httpStatus = res.getStatusLine().getStatusCode();
        if (httpStatus != HttpStatus.SC_OK) {
            return super.wrapResponseStream(instream, res);
        }
        /**
         * 若已命中缓存，则不再写入。
         */
        if (cacheEntry != null
                && cacheEntry.getState() == NwCacheState.VALID) {
            return super.wrapResponseStream(instream, res); 
        }
        // 尝试执行 putByStream 操作
        NwCacheStreamWriter cacheWriter = null;
        // If putByStream throws, its error code is passed as ccdncode and cacheWriter stays null,
        // so the returned CacheInputStream only passes bytes through.
        try {
            cacheWriter = cacheService.putByStream(buildCacheRequest(), res);
        } catch (NwCacheException e) {
            b0_2.m("RalleRelWorker",
                    "put cache by stream error:" + e.getMessage(), e);
            i.d(requestContext.monitorData, "ccdncode",
                    String.valueOf(e.getErrCode()));
        }

        /**
         * cacheWriter 为 null 时，包装流不写入缓存。
         */
        return new CacheInputStream(instream, requestContext, config, this,
                cacheWriter);
    }

    @Override
    public String reportCacheState() {
        // The cache stream is closed first, whatever state the entry ended in.
        closeCacheStream();
        if (cacheEntry != null) {
            switch (cacheEntry.getState()) {
                case VALID:
                    /**
                     * via 为 "2" 且 costTime 小于 20 时，标记忽略监控日志。
                     */
                    if (TextUtils.equals("2", cacheParams.get("via"))
                            && costTime < 20) {
                        i.d(requestContext.monitorData, "IGN_MONITOR_LOG", "T");
                        // This early return also skips the type and strategy entries below.
                        return super.reportCacheState();
                    }
                    break;
                case EXPIRED:
                    // lastResponse shows what the conditional request got: e200 when the server
                    // sent a new body, e304 when it confirmed the cached one.
                    if (lastResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        i.d(requestContext.monitorData, "cachestate", "e200");
                    }
                    if (lastResponse.getStatusLine().getStatusCode() == HttpStatus.SC_NOT_MODIFIED) {
                        i.d(requestContext.monitorData, "cachestate", "e304");
                    }
                    break;
            }
        }
        /**
         * 记录缓存类型
         */
        String cacheType = cacheParams.get("type");
        if (!TextUtils.isEmpty(cacheType)) {
            // A type that is not a number leaves ctype at 0, which matches no case; e.g. "3" gives
            // http and "4" gives sub.
            int ctype = 0;
            try {
                ctype = Integer.parseInt(cacheType);
            } catch (Throwable ignored) {}
            switch (ctype) {
            case 1:
                i.d(requestContext.monitorData, "crestype", "sub");
                break;
            case 2:
            case 3:
                i.d(requestContext.monitorData, "crestype", "http");
                break;
            case 4:
                i.d(requestContext.monitorData, "crestype", "sub");
                break;
            }
        }
        /**
         * 记录使用的缓存策略
         */
        String cacheStrategyStr = "";
        // Joins with "|", e.g. one entry gives "only-if-cached" and entries a and b give "a|b"; an
        // empty list passes nothing.
        for (String cacheStrategy : cacheStrategies) {
            if (!TextUtils.isEmpty(cacheStrategyStr)) {
                cacheStrategyStr += "|";
            }
            cacheStrategyStr += cacheStrategy;
        }
        if (!TextUtils.isEmpty(cacheStrategyStr)) {
            i.d(requestContext.monitorData,
                    "CACHE_STRATEGY", cacheStrategyStr);
        }
        return super.reportCacheState();
    }

    /**
     * Used by processCacheEntry for both the VALID 200 and the only-if-cached 404, so an answer
     * built from cache goes through the same completion steps, ending with the status passed as
     * HRC.
     */
    public final void finishCachedResponse(HttpResponse httpResponse,
                                      int statusCode) {
        // 填充 httpContext 变量
        httpContext.setAttribute("originRequest",
                request);

        CellularConfig.updateProtocol(true, "https", requestContext);

        getHttpUriRequest().getParams().setParameter("http.protocol.element-charset", "utf-8");
        finishRequest();
        getRequest().l1(httpResponse);
        i.f(
                requestContext.getMonitorContext(), "HRC", String.valueOf(statusCode));
    }

    /**
     * 返回给 RalleRel 使用的 request 对象。
     */
    public final HttpRequest buildCacheRequest() {
        // Built once and reused, so getEntry, putByStream and putOrUpdate all see the same URL and
        // headers.
        if (this.cacheRequest != null) {
            return this.cacheRequest;
        }
        // The URI comes from request.L() when that is non-empty, otherwise from request.a0(); the
        // key request is always a GET.
        if (!TextUtils.isEmpty(request.L())) {
            this.cacheRequest = new HttpGet(
                    request.L());
        } else {
            this.cacheRequest = new HttpGet(
                    request.a0());
        }
        /**
         * 拷贝请求中名称和值都不为空的头部。
         */
        ArrayList<Header> headerList = request.x();
        if (headerList != null && !headerList.isEmpty()) {
            for (Header header : headerList) {
                if (header != null) {
                    if (!TextUtils.isEmpty(header.getName())
                            && !TextUtils.isEmpty(header.getValue())) {
                        this.cacheRequest.addHeader(header.getName(), header.getValue());
                    }
                }
            }
        }
        /**
         * 添加 bizId 头部。
         */
        this.cacheRequest.addHeader("bizId", request.T("bizId"));
        return this.cacheRequest;
    }

    /**
     * putOrUpdate refreshes the stored entry from the 304 response, a failure only being passed as
     * ccdncode, and the body then still comes from cacheEntry. The cached stream goes through the
     * parent's wrapper rather than CacheInputStream, so it is not written back into the cache.
     */
    @Override
    public t_2 revalidateCache(HttpResponse httpResponse,
            int httpStatus, String resData, t_2 firstRes) {
        /**
         * 先更新缓存。
         */
        try {
            cacheService.putOrUpdate(buildCacheRequest(), httpResponse);
        } catch (NwCacheException e) {
            b0_2.e("RalleRelWorker",
                    "[processCode304] update cache failed, errCode: " + e.getErrCode()
                            + ", errMsg: " + e.getMessage());
            i.d(requestContext.monitorData, "ccdncode",
                    String.valueOf(e.getErrCode()));
        }

        // 返回缓存中的响应信息
        HttpResponse httpResponse2 = buildCachedResponse(cacheEntry);
        InputStream content;
        try {
            content = httpResponse2.getEntity().getContent();
        } catch (IOException e) {
            // getContent declares IOException, which this method cannot declare, so it is rethrown
            // unchecked without wrapping.
            throw CacheWorker.<RuntimeException>sneakyThrow(e);
        }
        t_2 newFirstRes = createResponse(httpResponse2,
                httpResponse2.getStatusLine().getStatusCode(),
                httpResponse2.getStatusLine().getReasonPhrase(),
                super.wrapResponseStream(content, httpResponse2));
        return newFirstRes;
    }

    /**
     * 不经声明地向上抛出受检异常。
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original exception object is thrown as is;
        // the RuntimeException return type only lets callers write "throw".
        throw (T) thrown;
    }

    /**
     * Returns a response only when the cache can answer by itself; null means the request
     * continues to the network.
     */
    public final HttpResponse processCacheEntry(NwCacheEntry entry) {
        HttpResponse httpResponse = null;
        switch (entry.getState()) {
            case NOTFOUND:
                /**
                 * 读取请求的 only-if-cached 标志。
                 */
                String onlyIfCached = getRequest().T(ONLY_IF_CACHED);
                b0_2.b("RalleRelWorker",
                        "[processCache] only-if-cached: " + onlyIfCached);
                // Boolean.parseBoolean accepts "true" in any letter case; a missing or other value
                // leaves the response null, so a miss goes to the network.
                if (Boolean.parseBoolean(onlyIfCached)) {
                    // 记录使用的缓存策略
                    cacheStrategies.add(ONLY_IF_CACHED);
                    httpResponse = buildNotFoundResponse(entry);
                    finishCachedResponse(httpResponse, HttpStatus.SC_NOT_FOUND);
                }
                break;
            case VALID:
                httpResponse = buildCachedResponse(entry);
                finishCachedResponse(httpResponse, HttpStatus.SC_OK);
                break;
            case EXPIRED:
                // The entry stays in cacheEntry so a 304 for this request can be answered from it.
                addConditionalHeaders(entry);
                /**
                 * 添加条件头部后继续发起网络请求。
                 */
                break;
            default:
                break;
        }
        return httpResponse;
    }

    public final void addConditionalHeaders(NwCacheEntry entry) {
        /**
         * 请求本身已携带 If-None-Match 或 If-Modified-Since 头部时不再添加。
         */
        HttpUriRequest httpReq = getHttpUriRequest();
        // Either header already present stops both from being added.
        if (httpReq.containsHeader("If-None-Match")) {
            return;
        }
        if (httpReq.containsHeader("If-Modified-Since")) {
            return;
        }

        String checkTag = entry.getEtag();
        String checkTime = entry.getLastModified();
        // Both headers can be sent together; an entry with neither adds nothing and the request
        // goes out unconditional.
        if (!TextUtils.isEmpty(checkTag)) {
            httpReq.addHeader("If-None-Match", checkTag);
        } else {
            b0_2.b("RalleRelWorker", "no etag in cache entry");
        }
        if (!TextUtils.isEmpty(checkTime)) {
            httpReq.addHeader("If-Modified-Since", checkTime);
        } else {
            b0_2.b("RalleRelWorker", "no lastModified in cache entry");
        }
    }

    @Override
    public HttpResponse fetchResponse() {
        // A non-null cache response skips the network entirely.
        HttpResponse httpResponse = lookupCache();
        if (httpResponse != null) {
            return httpResponse;
        } else {
            return super.fetchResponse();
        }
    }

    /**
     * 检查本地是否有缓存。
     */
    public final HttpResponse lookupCache() {
        // Runs at most once per worker; a second call returns null, so repeated fetches go
        // straight to the network.
        if (isCacheLookupStarted()) {
            return null;
        }
        markCacheLookup();
        HttpResponse cacheResponse = null;
        // Start time for ccdnqtime, which the finally block computes on every path, the early null
        // return included.
        long nowTime = SystemClock.elapsedRealtime();
        i.d(requestContext.monitorData, "ccdnquery", "T");
        try {
            /**
             * 获取缓存条目信息
             */
            cacheEntry = cacheService.getEntry(buildCacheRequest(), cacheParams);
            // A null entry returns null, which sends the request to the network.
            if (cacheEntry == null) {
                b0_2.l("RalleRelWorker", "cacheEntry is null");
                return null;
            }
            b0_2.h("RalleRelWorker",
                    "cache state:" + cacheEntry.getState());
            // EXPIRED gets no cachestate here; reportCacheState records it later as e200 or e304.
            switch (cacheEntry.getState()) {
                case NOTFOUND:
                    i.d(requestContext.monitorData, "cachestate",
                            "miss");
                    break;
                case VALID:
                    i.d(requestContext.monitorData, "cachestate",
                            "hit");
                    break;
                case INCONSISTENT_SIZE:
                    i.d(requestContext.monitorData, "cachestate",
                            "ics");
                    break;
            }
            if (isEntryUsable(cacheEntry)) {
                cacheResponse = processCacheEntry(cacheEntry);
            } else {
                // An unusable entry's stream is closed and cacheEntry cleared, so the hooks and
                // reportCacheState treat the request as uncached.
                try {
                    cacheEntry.getContentInputStream().close();
                } catch (Throwable ignored) {
                    b0_2.e("RalleRelWorker",
                            "getContentInputStream failed: " + ignored.toString());
                }
                cacheEntry = null;
            }
        } catch (NwCacheException e) {
            b0_2.e("RalleRelWorker",
                    "get cache entry failed, errCode: " + e.getErrCode() + ", errMsg: "
                            + e.getMessage());
            i.d(requestContext.monitorData, "ccdncode",
                    String.valueOf(e.getErrCode()));
        } catch (Throwable e) {
            b0_2.e("RalleRelWorker",
                    "getCacheResponse error: " + e.toString());
        } finally {
            i.d(requestContext.monitorData, "ccdnqtime",
                    String.valueOf(SystemClock.elapsedRealtime() - nowTime));
        }

        return cacheResponse;
    }

}
