/*
 * Signs a request from its method, a canonical form of its URL and a timestamp, and writes the
 * result with related headers onto a TransportRequest. signRequestHeaders gathers the app key,
 * secret, app id and workspace, stamps the current time, then calls sign. sign joins the parts
 * with "&" and passes them to SignEncryptor, while buildSignUrl supplies the URL part as the path
 * plus query parameters sorted by name.
 */
package com.alipay.mobile.common.transport.utils;

import android.content.Context;

import com.alipay.mobile.common.transport.http.TransportRequest;

import java.net.URL;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;

/**
 * 该类用于http请求的sign计算
 */
public class HttpSignUtils {
    private static final String TAG = "HttpSignUtil";

    /**
     * Sign HttpRequest
     * 
     * @param baseRequest 签名密钥
     * @param url 请求URL
     * @param httpMethod Http 请求方法
     * @param timestamp 请求发起时间
     * @return String The signatrue for request
     */
    public static final String sign(Context context, String baseRequest, String url, String httpMethod, long timestamp) {
        final String dataToSign = StringUtil.normalizeBody(httpMethod) + "&" + buildSignUrl(url) + "&" + timestamp;
        final String signed = SignEncryptor.signContent(context, baseRequest, true, dataToSign, false).signature;
        LogUtil2.info(TAG, "[doSignHttpRequest] Raw content = " + dataToSign + ", sign = " + signed);
        return signed;
    }

    /**
     * 取签名中要用到的URI
     * 
     * @param url
     * @return
     */
    public static final String buildSignUrl(String url) {
        String urlOfSign = "/";
        URL urlObj;
        try {
            // A URL that cannot be parsed is signed as "/" instead of failing.
            urlObj = new URL(url);
        } catch (Throwable e) {
            LogUtil2.error(TAG, "[buildUrlOfSign] Illega url exception", e);
            return "/";
        }
        String query = urlObj.getQuery();
        String path = urlObj.getPath();
        if (!StringUtil.isEmpty(path)) {
            urlOfSign = path;
        }

        //没有查询参数， 直接拿path
        if (StringUtil.isEmpty(query)) {
            return urlOfSign;
        }

        // TreeMap orders keys by natural String order, and a repeated key keeps only its last
        // value.
        Map<String, String> tmpMap = new TreeMap<String, String>();
        StringTokenizer st = new StringTokenizer(query, "&");
        String[] keyAndValue;

        //对参数做字典序处理
        while (st.hasMoreTokens()) {
            // split drops trailing empty parts, so "c=" gives one part and is stored like a bare
            // "c". A token such as "a=1=2" gives three parts and is skipped.
            keyAndValue = st.nextToken().split("=");
            if (keyAndValue.length == 1) {
                // "#" marks a parameter without a value, so the loop below writes it as the bare
                // name.
                tmpMap.put(keyAndValue[0], "#");
            } else if (keyAndValue.length == 2) {
                tmpMap.put(keyAndValue[0], keyAndValue[1]);
            }
        }

        //rebuild url
        StringBuilder sb = new StringBuilder(urlOfSign);
        sb.append("?");
        String value;
        for (Map.Entry<String, String> entry : tmpMap.entrySet()) {
            sb.append(entry.getKey());
            value = entry.getValue();
            // A whitespace-only value, as from "a= ", lands here and is written as "a=".
            if (value == null || value.trim().length() <= 0) {
                //value为空===》name=&
                sb.append("=");
            } else {
                if (!value.equals("#")) {
                    //name=value===>name=value&
                    sb.append("=");
                    sb.append(entry.getValue());
                }
                //name===>name&
            }
            sb.append("&");
        }
        // Removes the last "&". If every token was skipped, as with query "a=1=2", the map is
        // empty and this removes the "?" instead, leaving just the path.
        sb.deleteCharAt(sb.length() - 1);

        return sb.toString();
    }

    /**
     * 对请求签名，设置签名信息到请求header中
     * @param httpUrlRequest
     */
    public static final void signRequestHeaders(Context context, TransportRequest httpUrlRequest) {
        try {
            if (httpUrlRequest == null) {
                LogUtil2.warn(TAG, "[signHttpRequest2Headers] httpUrlRequest is null.");
                return;
            }
            // A request that does not need a signature gets none of the headers below.
            if (!httpUrlRequest.needsSignature()) {
                return;
            }

            String appKey = SignHeaderUtil.getAppKey(AppContextProvider.getContext());//appKey
            String baseRequest = SignHeaderUtil.getSignSecret(appKey, true, context);
            String appId = SignHeaderUtil.getAppIdHeader(context, appKey);
            // The same millisecond value goes into x-mmtc-timestamp and into the signed string, so
            // the two always agree.
            long timestamp = System.currentTimeMillis();

            httpUrlRequest.setHeader("AppId", appId);
            httpUrlRequest.setHeader("workspaceId", SignHeaderUtil.getWorkspaceId(context));
            httpUrlRequest.setHeader("x-mmtc-timestamp", String.valueOf(timestamp));
            // The URL string and method are read at this point, so changing either afterwards
            // leaves them out of the signature.
            String sign = sign(context, baseRequest, httpUrlRequest.getUrlString(), httpUrlRequest.getMethod(), timestamp);
            httpUrlRequest.setHeader("x-mmtc-sign", sign);

        } catch (Throwable e) {
            // Any failure is logged and swallowed, and the method returns normally, possibly with
            // only some headers set. The finish message below is logged in this case too, but not
            // after the two early returns.
            LogUtil2.error(TAG, "[signHttpRequest2Headers] Exception: " + e.toString());
        }

        LogUtil2.info(TAG, "[signHttpRequest2Headers] sign finished.");
    }
}
