/*
 * Wraps xUtils GET and POST requests, async and sync, so that each request carries a socket
 * factory from HttpUtil2's SSLContext and skips any proxy. When a request fails, the client
 * downloads a certificate and signature from the base URL's host and verifies the signature with
 * publicKey. It then stores the pair in HttpUtil2 and the default SharedPreferences, resets the
 * SSLContext and retries once. The retry's "SSLHandshakeException" tag prevents a second refresh.
 * init must run first, and static helpers build one-off clients or run request lists in sequence.
 */
package com.mivitro.http;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 基于xUtils的Http请求工具类
 * 请求因证书校验失败时，从服务器获取新证书并校验签名，成功后重试请求
 */
public class SecureHttpClient {
    /**
     * Set by init and used for SharedPreferences during certificate refresh and token fetch, so
     * init must precede those paths.
     */
    public static Application application;
    public URL baseUrl;
    public static String appKey = "YOUR_APP_KEY";
    public static String shareSecret = "YOUR_SHARE_SECRET";

    public static String certificate ;
    public static String certPemTemplate = "-----BEGIN CERTIFICATE-----\n\n" +
            "-----END CERTIFICATE-----";
    /**
     * Key passed to RsaUtil for the certificate signature checks, encrypt and verifySignature.
     */
    public static String publicKey = "";

    public String keyPrefix = "KEY";

    /**
     * Field initializers run in declaration order, so keyPrefix is already "KEY" here and the
     * preference keys become "KEY_cerBase64" and "KEY_cerSign".
     */
    public final String cerBase64Key = keyPrefix + "_cerBase64";
    public final String cerSignKey = keyPrefix + "_cerSign";

    /**
     * Starts xUtils with debug output off and keeps the Application; call it once before any
     * request.
     */
    public static void init(Application application) {
        x.Ext.init(application);
        x.Ext.setDebug(false);
        SecureHttpClient.application = application;
    }

    public static Application getApp(){
        return SecureHttpClient.application;
    }

    public static Application getApplication(){
        return SecureHttpClient.application;
    }

    public static String getCerBase64Key(SecureHttpClient client) {
        return client.cerBase64Key;
    }

    public static String getCerSignKey(SecureHttpClient client) {
        return client.cerSignKey;
    }

    /**
     * One step of a request chain. The GET constructor stores only a url and leaves params null,
     * the POST constructor stores only params and leaves url null, and requestAt chooses by
     * method.
     */
    public static class RequestItem {
        public String tag;
        public String url;
        public RequestParams params;
        public HttpMethod method;

        public RequestItem(String tag, String url) {
            this.tag = tag;
            this.url = url;
            this.method = HttpMethod.GET;
        }

        public RequestItem(String tag, RequestParams params) {
            this.tag = tag;
            this.params = params;
            this.method = HttpMethod.POST;
        }

        public String getTag() {
            return tag;
        }

        public String getUrl() {
            return url;
        }

        public HttpMethod getMethod() {
            return method;
        }

        public RequestParams getParams() {
            return params;
        }
    }

    /**
     * Needs a well-formed URL: on MalformedURLException the trace is printed and baseUrl stays
     * null, so methods that read baseUrl cannot be used on that instance.
     */
    public SecureHttpClient(String url) {
        try {
            this.baseUrl = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    public SecureHttpClient(URL baseUrl) {
        this.baseUrl = baseUrl;
    }

    public final void prepareRequest(String tag, RequestParams params) {
    }

    /**
     * GET to an explicit url; GetRetryListener also calls it with the "SSLHandshakeException" tag
     * to reissue a request after a certificate refresh.
     */
    public Callback.Cancelable get2(String tag,String url,CancelableCallback cancelable) {
        return getInternal(tag,null,url,cancelable);
    }

    /**
     * 向构造时的Url发起带表单参数的GET请求
     */
    public void getForm(Map<String, Object> parameters, CancelableCallback cancelable) {
        getInternal("",parameters,baseUrl.toString(),cancelable);
    }

    /**
     * Builds the request, attaches the SSL factory and disables the proxy, then starts the async
     * GET with a GetCallback that owns failure handling. Values are turned into strings with
     * toString, so none may be null; a null map sends no parameters.
     */
    public Callback.Cancelable getInternal(String tag,Map<String,Object> parameters,String url,CancelableCallback cancelable){
        RequestParams params = new RequestParams(url);
        if (parameters != null) {
            for(Map.Entry<String,Object> item : parameters.entrySet()) {
                params.addBodyParameter(item.getKey(),item.getValue().toString());
            }
        }

        prepareRequest(tag, params);
        params = applySsl(params);
        params.setProxy(Proxy.NO_PROXY);
        // onStart fires before the request is queued and setCancelable after, because the
        // Cancelable handle exists only once x.http().get returns.
        if (cancelable != null) {
            cancelable.onStart();
        }
        Callback.Cancelable c = x.http().get(params, new GetCallback(this, tag, cancelable, url));
        if (cancelable != null) {
            cancelable.setCancelable(c);
        }
        return c;
    }

    /**
     * 向构造时的Url发起GET请求
     */
    public void getFromBaseUrl(CancelableCallback cancelable) {
        get2("",baseUrl.toString(), cancelable);
    }

    /**
     * 同步GET请求，失败且无法更新证书时抛出异常
     */
    public <T> T getSyncForm(Map<String, Object> parameters, Class<T> resultClass) throws Throwable {
        RequestParams params = new RequestParams(baseUrl.toString());
        if (parameters != null) {
            for(Map.Entry<String,Object> item : parameters.entrySet()) {
                params.addBodyParameter(item.getKey(),item.getValue().toString());
            }
        }
        return getSyncWithRetry("", params, resultClass);
    }

    /**
     * 同步GET请求，失败且无法更新证书时抛出异常
     */
    public <T> T getSyncParams(RequestParams params, Class<T> resultClass) throws Throwable {
        return getSyncWithRetry("", params, resultClass);
    }

    /**
     * Runs the sync GET and tries one certificate refresh on any exception. Example: the first
     * call fails with tag "" and fetchCertAndVerify returns true, so the recursive call runs with
     * tag "SSLHandshakeException". If that also fails, fetchCertAndVerify returns false at once
     * and the second exception is thrown. If the certificate download itself throws, that
     * exception propagates instead.
     */
    public <T> T getSyncWithRetry(String tag, RequestParams params, Class<T> resultClass) throws Throwable {
        // applySsl runs again on the retry, so the reused params get a socket factory taken from
        // HttpUtil2 after resetSslContext.
        params = applySsl(params);
        params.setProxy(Proxy.NO_PROXY);
        try {
            T r = x.http().getSync(params, resultClass);
            System.out.println(" GETSync r = " + r);
            return r;
        } catch (Throwable ex) {
            // Unlike the async path, the message is not checked for SSL error names here; any
            // failure leads to a certificate download unless the tag blocks it.
            boolean checked = fetchCertAndVerify(tag, ex.getLocalizedMessage());
            System.out.println(" GETSync r = " + checked);
            System.out.println(" GETSync r = " + ex);
            if (checked) {
                return getSyncWithRetry("SSLHandshakeException", params, resultClass);
            } else {
                throw ex;
            }
        }
    }

    /**
     * 发起表单POST请求
     */
    public void postForm(Map<String, Object> parameters, CancelableCallback cancelable) {
        RequestParams params = new RequestParams(baseUrl.toString());
        // parameters must be non-null here, since there is no null check as in getInternal.
        for(Map.Entry<String,Object> item : parameters.entrySet()) {
            params.addBodyParameter(item.getKey(),item.getValue().toString());
        }
        postAsync("", params, cancelable);
    }

    /**
     * 发起POST请求
     */
    public Callback.Cancelable postAsync(String tag, RequestParams params, CancelableCallback cancelable) {
        prepareRequest(tag, params);
        params = applySsl(params);
        params.setProxy(Proxy.NO_PROXY);
        if (cancelable != null) {
            cancelable.onStart();
        }
        // The PostCallback keeps this same params object so that PostRetryListener can resend it
        // unchanged.
        Callback.Cancelable c = x.http().post(params, new PostCallback(this, tag, cancelable, params));
        if (cancelable != null) {
            cancelable.setCancelable(c);
        }
        return c;
    }

    /**
     * 同步POST请求，失败且无法更新证书时抛出异常
     */
    public <T> T postSyncForm(Map<String, Object> parameters, Class<T> resultClass) throws Throwable {
        RequestParams params = new RequestParams(baseUrl.toString());
        for(Map.Entry<String,Object> item : parameters.entrySet()) {
            params.addBodyParameter(item.getKey(),item.getValue().toString());
        }
        return postSyncWithRetry("", params, resultClass);
    }

    /**
     * 同步POST请求，失败且无法更新证书时抛出异常
     */
    public <T> T postSyncParams(RequestParams params, Class<T> resultClass) throws Throwable {
        return postSyncWithRetry("", params, resultClass);
    }

    /**
     * Same one-retry scheme as getSyncWithRetry, applied to POST.
     */
    public <T> T postSyncWithRetry(String tag, RequestParams params, Class<T> resultClass) throws Throwable {
        params = applySsl(params);
        params.setProxy(Proxy.NO_PROXY);
        try {
            return x.http().postSync(params, resultClass);
        } catch (Throwable ex) {
            if (fetchCertAndVerify(tag, ex.getLocalizedMessage())) {
                return postSyncWithRetry("SSLHandshakeException", params, resultClass);
            } else {
                throw ex;
            }
        }
    }

    /**
     * 证书相关错误时，异步获取服务器证书并校验签名，成功后保存证书、重置SSLContext，并通过回调通知是否可重试
     */
    public final void checkCertAndRetry(final String tag, final String message, final CancelableCallback callback) {
        // The refresh runs only for a first attempt, where the tag is not "SSLHandshakeException",
        // whose message names a handshake, certificate-path or trust-anchor failure. Everything
        // else, including a null message, reports false at once.
        if (!tag.equals("SSLHandshakeException") && message != null &&
                (message.contains("SSLHandshakeException") ||
                        message.contains("CertPathValidatorException") ||
                        message.contains("Trust anchor for certification path not found"))) {
            RequestParams params = new RequestParams("http://" + baseUrl.getHost() + "/Cert/SmartShare.json");
            params.setProxy(Proxy.NO_PROXY);
            x.http().get(params, new Callback.CommonCallback<String>() {
                // Stays null on error or cancellation, which sends onFinished to the false branch.
                String mResult = null;


                @Override
                public void onSuccess(String result) {
                    mResult = result;
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                }

                @Override
                public void onFinished() {
                    LogUtil.i(tag + " requestResult:onFinished()");
                    if (mResult != null) {
                        Cert cert = JsonUtil.fromJson2(mResult, Cert.class);
                        Log.e("zxlsdk-httpmanager", "onFinished:" + cert.getCertificate());
                        Log.e("zxlsdk-httpmanager", "onFinished:" + cert.getSignature());
                        // A pair is accepted only if both parts are non-empty and both differ from
                        // what HttpUtil2 holds, so serving the current certificate again yields
                        // false instead of a retry.
                        if (!TextUtils.isEmpty(cert.getCertificate()) &&
                                !TextUtils.isEmpty(cert.getSignature()) &&
                                !cert.getCertificate().equals(HttpUtil2.certificate) &&
                                !cert.getSignature().equals(HttpUtil2.signature)) {
                            // The signature over the certificate text is checked with publicKey
                            // before anything is stored.
                            if(RsaUtil.verifyRsa(cert.getCertificate(),cert.getSignature(),publicKey,"utf-8")) {
                                HttpUtil2.certificate = cert.getCertificate();
                                HttpUtil2.signature = cert.getSignature();

                                LogUtil.i(tag + " requestResult:verify");
                                // The new pair is persisted under cerBase64Key and cerSignKey, and
                                // HttpUtil2.resetSslContext is called before the caller is told to
                                // retry.
                                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(application.getApplicationContext());
                                sharedPreferences.edit().putString(cerBase64Key, HttpUtil2.certificate).apply();
                                sharedPreferences.edit().putString(cerSignKey, HttpUtil2.signature).apply();
                                HttpUtil2.resetSslContext();
                                if (callback != null) {
                                    // The original message is passed back in both outcomes; only
                                    // the boolean decides whether the retry listener reissues the
                                    // request.
                                    callback.onResult(true, message);
                                }
                            }else {
                                if (callback != null) {
                                    callback.onResult(false, message);
                                }
                            }
                        } else {
                            if (callback != null) {
                                callback.onResult(false, message);
                            }
                        }
                    } else {
                        if (callback != null) {
                            callback.onResult(false, message);
                        }
                    }
                }
            });
        } else {
            if (callback != null) {
                callback.onResult(false, message);
            }
        }
    }

    /**
     * 同步获取服务器证书并校验签名，成功后保存证书、重置SSLContext并返回true
     */
    public final boolean fetchCertAndVerify(final String tag, final String message) throws Throwable {
        // Blocking counterpart of checkCertAndRetry, used by the sync retry loops. Only the tag is
        // checked, and exceptions from the certificate download propagate to the caller.
        if (!tag.equals("SSLHandshakeException")) {
            RequestParams params = new RequestParams("http://" + baseUrl.getHost() + "/Cert/SmartShare.json");
            params.setProxy(Proxy.NO_PROXY);
            String mResult = x.http().getSync(params, String.class);
            LogUtil.i(tag + " mResult = " + mResult);
            if (mResult != null) {
                Cert cert = JsonUtil.fromJson2(mResult, Cert.class);
                Log.e("zxlsdk-httpmanager", "getSyncCert:" + cert.getCertificate());
                Log.e("zxlsdk-httpmanager", "getSyncCert:" + cert.getSignature());
                if (!TextUtils.isEmpty(cert.getCertificate()) &&
                        !TextUtils.isEmpty(cert.getSignature()) &&
                        !cert.getCertificate().equals(HttpUtil2.certificate) &&
                        !cert.getSignature().equals(HttpUtil2.signature)) {
                    if (RsaUtil.verifyRsa(cert.getCertificate(), cert.getSignature(), publicKey, "utf-8")) {
                        HttpUtil2.certificate = cert.getCertificate();
                        HttpUtil2.signature = cert.getSignature();

                        LogUtil.i(tag + " requestResult:verify");
                        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(application.getApplicationContext());
                        sharedPreferences.edit().putString(cerBase64Key, HttpUtil2.certificate).apply();
                        sharedPreferences.edit().putString(cerSignKey, HttpUtil2.signature).apply();
                        HttpUtil2.resetSslContext();
                        return true;
                    }
                }
            }

        }
        // Reached when the tag blocks a refresh, the download yields null, the pair is empty or
        // unchanged, or the signature does not verify.
        return false;
    }

    /**
     * Mutates and returns the same params. When HttpUtil2 yields no SSLContext, the request goes
     * ahead without a custom socket factory and only a debug line is logged.
     */
    public static RequestParams applySsl(RequestParams params) {
        SSLContext sslContext = HttpUtil2.createSslContext();
        if (sslContext != null) {
            params.setSslSocketFactory(sslContext.getSocketFactory());
        } else {
            LogUtil.d("HttpUtil:Error:Can't Get SSLContext!");
        }
        return params;
    }

    /**
     * Static entry point through which GetCallback and PostCallback start the refresh with their
     * retry listener.
     */
    public static void retryWithSsl(SecureHttpClient client,String tag,String errorMessage,CancelableCallback listener){
        client.checkCertAndRetry(tag,errorMessage,listener);
    }

    public static void getWithAccessToken(String url,Map<String, Object> parameters,CancelableCallback callback){
            SecureHttpClient httpClient = HttpManagerKt.getTokenHttp();
            if(httpClient != null){
                HttpManagerKt.fetchAccessToken(httpClient, PreferenceManager.getDefaultSharedPreferences(application.getApplicationContext()), new Function1<String, Unit>() {
                    @Override
                    public Unit invoke(String s) {
                        SecureHttpClient client = new SecureHttpClient(url+"?accessToken="+s);
                        client.postForm(parameters,callback);
                        return null;
                    }
                });
            }else {
                SecureHttpClient client = new SecureHttpClient(url);
                client.postForm(parameters,callback);
            }
    }

    /**
     * One-off client whose baseUrl is url, used for a single form GET.
     */
    public static void getFormWithUrl(String url, Map<String,Object> parameters,CancelableCallback callback){
        SecureHttpClient client = new SecureHttpClient(url);
        client.getForm(parameters,callback);
    }

    public static String encrypt(String s){
        return RsaUtil.encryptRsa(s,publicKey,"utf-8");
    }

    public static Boolean verifySignature(String signSrc,String sign){
        return RsaUtil.verifyRsa(sign,signSrc,publicKey,"utf-8");
    }

    /**
     * Calls onCancel on the callback before starting; a null or empty list reports onError(null)
     * and sends nothing.
     */
    public static void startChain(
            String tag,
            List<RequestItem> items,
            CancelableRequest callback){
        if(callback != null)
            callback.onCancel();
        if(items == null || items.size() == 0){
            if(callback != null){
                callback.onError(null);
            }
            return;
        }
        requestAt(tag,items,callback,0);
    }


    public static void resumeChain(
            String tag,
            List<RequestItem> items,
            CancelableRequest callback,
            int index) {
        requestAt(tag, items, callback, index);
    }

    /**
     * Runs the item at index and decides from its result whether to continue. Each item gets its
     * own client built from the item's URL, or from params.getUri() for POST.
     */
    public static void requestAt(
            final String tag,
            final List<RequestItem> items,
            final CancelableRequest callback,
            final int index){
        final RequestItem item = items.get(index);
        CancelableCallback cancelableCallback = new CancelableCallback() {
            @Override
            public void onResult(boolean succeeded, String result) {
                if(callback != null){
                    // The chain ends with onError(result) when onComplete returns false or the
                    // item was the last one. For example, with two items, index 1 gives 1 + 1 >=
                    // 2, so even a successful last step ends in onError. Otherwise the next index
                    // starts.
                    if(!callback.onComplete(succeeded,item.getTag(),result) ||
                            (index + 1 >= items.size()) ) {
                        callback.onError(result);
                    }else {
                        resumeChain(tag,items,callback,index + 1);
                    }
                }
            }
        };
        // cb is null only when the method is neither GET nor POST; then no request is sent and no
        // result arrives for that step.
        Callback.Cancelable cb =
                HttpMethod.GET == item.getMethod() ?
                        new SecureHttpClient(item.getUrl()).get2(tag,item.getUrl(),cancelableCallback) :
                        HttpMethod.POST == item.getMethod() ? new SecureHttpClient(item.getParams().getUri())
                                .postAsync(tag,item.getParams(),cancelableCallback) : null;
        if(callback != null){
            // The handle is registered under the item's tag, so the caller can cancel the step in
            // flight.
            callback.setCancelable(item.getTag(),cb);
        }

    }

}
