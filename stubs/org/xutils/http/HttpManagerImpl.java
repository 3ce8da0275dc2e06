/*
 * Stand-in for xUtils3's HTTP manager (what org.xutils.x.http() returns; xUtils is an AAR not served as a jar). It
 * hands each request on to okhttp: GET puts query and body parameters in the query string; POST sends the raw body
 * content (JSON when it looks like JSON) or else the body parameters as a form. A 2xx status gives the body as a
 * String (or, for another result class, parsed by Gson); any other status an HttpException carrying the body.
 * Asynchronous callbacks run on the main thread, onFinished last, as xUtils does.
 */
package org.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpManagerImpl {
    private static final OkHttpClient BASE = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();
    private final Handler main = new Handler(Looper.getMainLooper());

    public <T> Callback.Cancelable get(RequestParams params, Callback.CommonCallback<T> callback) {
        return request(HttpMethod.GET, params, callback);
    }

    public <T> Callback.Cancelable post(RequestParams params, Callback.CommonCallback<T> callback) {
        return request(HttpMethod.POST, params, callback);
    }

    public <T> T getSync(RequestParams params, Class<T> resultType) throws Throwable {
        return requestSync(HttpMethod.GET, params, resultType);
    }

    public <T> T postSync(RequestParams params, Class<T> resultType) throws Throwable {
        return requestSync(HttpMethod.POST, params, resultType);
    }

    public <T> T requestSync(HttpMethod method, RequestParams params, Callback.TypedCallback<T> callback) throws Throwable {
        String body = execute(client(params).newCall(build(method, params)));
        // The body is passed on as a String whatever T is, so a callback typed to another result
        // gets the raw text; xUtils converts it to the callback's result type.
        @SuppressWarnings("unchecked") T result = (T) body;
        callback.onSuccess(result);
        callback.onFinished();
        return result;
    }

    @SuppressWarnings("unchecked")
    public <T> Callback.Cancelable request(HttpMethod method, RequestParams params, final Callback.CommonCallback<T> callback) {
        final Call call = client(params).newCall(build(method, params));
        final Callback.Cancelable cancelable = new Callback.Cancelable() {
            @Override
            public void cancel() {
                call.cancel();
            }

            @Override
            public boolean isCancelled() {
                return call.isCanceled();
            }
        };
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                main.post(() -> {
                    if (c.isCanceled()) {
                        callback.onCancelled(new Callback.CancelledException("cancelled"));
                    } else {
                        callback.onError(e, false);
                    }
                    callback.onFinished();
                });
            }

            @Override
            public void onResponse(Call c, Response response) {
                Object result;
                Throwable error = null;
                try {
                    result = readBody(response);
                } catch (Throwable t) {
                    result = null;
                    error = t;
                }
                final Object r = result;
                final Throwable err = error;
                main.post(() -> {
                    if (err != null) {
                        callback.onError(err, false);
                    } else {
                        // As in requestSync, the body reaches onSuccess as a String. An exception
                        // thrown by onSuccess escapes into the main looper here, where xUtils
                        // passes it to onError with isOnCallback true.
                        callback.onSuccess((T) r);
                    }
                    callback.onFinished();
                });
            }
        });
        return cancelable;
    }

    private <T> T requestSync(HttpMethod method, RequestParams params, Class<T> resultType) throws Throwable {
        String body = execute(client(params).newCall(build(method, params)));
        if (resultType == String.class || body == null) {
            return resultType.cast(body);
        }
        return new Gson().fromJson(body, resultType);
    }

    private static String execute(Call call) throws Throwable {
        return readBody(call.execute());
    }

    private static String readBody(Response response) throws IOException, HttpException {
        try (Response r = response) {
            String body = r.body() == null ? null : r.body().string();
            if (!r.isSuccessful()) {
                HttpException ex = new HttpException(r.code(), r.message());
                ex.setResult(body);
                throw ex;
            }
            return body;
        }
    }

    @SuppressWarnings("deprecation")
    private static OkHttpClient client(RequestParams params) {
        OkHttpClient.Builder builder = BASE.newBuilder();
        if (params.proxy != null) {
            builder.proxy(params.proxy);
        }
        if (params.sslSocketFactory != null) {
            builder.sslSocketFactory(params.sslSocketFactory);
        }
        return builder.build();
    }

    private static Request build(HttpMethod method, RequestParams params) {
        HttpMethod m = method != null ? method : params.getMethod() != null ? params.getMethod() : HttpMethod.GET;
        HttpUrl.Builder url = HttpUrl.get(params.getUri()).newBuilder();
        for (String[] p : params.queryParams) {
            url.addQueryParameter(p[0], p[1]);
        }
        Request.Builder request = new Request.Builder();
        for (java.util.Map.Entry<String, String> h : params.headers.entrySet()) {
            request.header(h.getKey(), h.getValue());
        }
        if (m == HttpMethod.GET) {
            for (String[] p : params.bodyParams) {
                url.addQueryParameter(p[0], p[1]);
            }
            return request.url(url.build()).get().build();
        }
        RequestBody body;
        if (params.bodyContent != null) {
            String content = params.bodyContent.trim();
            boolean json = content.startsWith("{") || content.startsWith("[");
            body = RequestBody.create(MediaType.get(json ? "application/json; charset=utf-8" : "text/plain; charset=utf-8"), params.bodyContent);
        } else {
            FormBody.Builder form = new FormBody.Builder();
            for (String[] p : params.bodyParams) {
                form.add(p[0], p[1] == null ? "" : p[1]);
            }
            body = form.build();
        }
        return request.url(url.build()).post(body).build();
    }
}
