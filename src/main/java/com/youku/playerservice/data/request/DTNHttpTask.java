/*
 * Fetches one HTTP response for the player's request layer. getData hands a RequestData to
 * connectAPI, which builds an ApHttpRequest with optional Host, Cookie and User-Agent headers and
 * executes it through the shared ApHttpClientManager. On status 200 it reads the body, unzipping
 * it when Content-Encoding is gzip. Results are left in the recvData and connectStat fields, which
 * getData then wraps in a GetInfoResult, so concurrent calls on one instance would share this
 * state. When response headers exist after a full read, five x-mass headers are joined into one
 * string for the optional IStateInfoListener.
 */
package com.youku.playerservice.data.request;

import android.text.TextUtils;
import android.util.Log;

import com.alipay.mobile.common.transport.http.HttpUrlHeader;
import com.youku.upsplayer.data.ConnectStat;
import com.youku.upsplayer.data.GetInfoResult;
import com.youku.upsplayer.data.RequestData;
import com.youku.upsplayer.network.ErrorConstants;
import com.youku.upsplayer.network.INetworkTask;
import com.youku.upsplayer.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import ap.http.client.ApHttpClientManager;
import ap.http.client.ApHttpRequest;

import response.HttpResponse2;

public class DTNHttpTask implements INetworkTask {
    /**
     * Gets one summary string per completed body read; an absent header appears as "null", e.g.
     * "use_dtn:null;dtn_ver:null;reuselink:null;provider:null;gray_group:null".
     */
    public interface IStateInfoListener {
        void onInfo(String info);
    }

    private static final String TAG = "DTNHttpTask";
    private String recvData = null;
    /**
     * Reused across calls except on the empty-url path, so fields a later call does not set, such
     * as errMsg, keep their earlier values.
     */
    private ConnectStat connectStat = new ConnectStat();
    private Map<String, List<String>> header = null;

    private IStateInfoListener infoListener;

    public DTNHttpTask(IStateInfoListener listener) {
        infoListener = listener;
    }

    /**
     * Reports through fields instead of a return value: every Throwable from executing and reading
     * is caught, so failures end up in connectStat rather than reaching getData.
     */
    private void connectAPI(RequestData data) {
        // An empty url clears recvData and connectStat and returns as a failed request.
        if (TextUtils.isEmpty(data.url)) {
            recvData = null;
            connectStat = new ConnectStat();
            connectStat.connect_success = false;
            return;
        }

        // Cleared first so a call that fails before reading cannot hand back a previous call's
        // body.
        recvData = null;
        connectStat.url = data.url;
        connectStat.connect_success = false;
        Logger.d(TAG, "connectAPI, url=" + data.url);

        ApHttpRequest request = new ApHttpRequest(connectStat.url);
        request.setConnectTimeout(data.connect_timeout);
        request.addTag("bizId", "mediapt_player");
        if (!TextUtils.isEmpty(data.host)) {
            Logger.d(TAG, "connectAPI, Host=" + data.host);
            request.addHeader("Host", data.host);
        }
        if (!TextUtils.isEmpty(data.cookie)) {
            Logger.d(TAG, "connectAPI, Cookie=***");
            request.addHeader("Cookie", data.cookie);
        }
        if (!TextUtils.isEmpty(data.agent)) {
            Logger.d(TAG, "connectAPI, User-Agent=" + data.agent);
            request.addHeader("User-Agent", data.agent);
        }
        Logger.d(TAG, "connectAPI, before http connect");

        HttpResponse2 httpResponse = null;
        try {
            long t1 = System.currentTimeMillis();
            httpResponse = (HttpResponse2) ApHttpClientManager.getInstance().execute(request);
            // Milliseconds spent in execute alone; body reading is timed separately as read_time.
            connectStat.connect_time = (System.currentTimeMillis() - t1);
            connectStat.response_code = httpResponse.getStatusCode();
            Logger.e(TAG, "connectAPI, http connect status :" + connectStat.response_code
                    + ", connect_cost=" + connectStat.connect_time);

            long t2 = System.currentTimeMillis();
            // Only an exact 200 reads the body; any other status leaves connect_success false and
            // recvData null, though headers are still recorded below.
            if (connectStat.response_code == 200) {
                connectStat.connect_success = true;
                InputStream is = httpResponse.getBodyStream();
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

                try {
                    // Matched case-insensitively; reassigning is makes the finally block close the
                    // gzip wrapper, which also closes the underlying stream.
                    String contentEncoding = httpResponse.getHeaders().getHead("Content-Encoding");
                    if (null != contentEncoding
                            && "gzip".equalsIgnoreCase(contentEncoding)) {
                        is = new GZIPInputStream(is);
                    }
                    byte[] defaultBuf = new byte[4096];
                    int numBytes = 0;
                    while (true) {
                        int len = -1;
                        try {
                            // An EOFException, such as from a truncated gzip stream, is treated as
                            // end of data, so bytes already read are kept as the body.
                            len = is.read(defaultBuf);
                        } catch (EOFException e) {
                            Logger.d(TAG, "EOFException = " + e.toString());
                            len = -1;
                        }
                        if (len != -1) {
                            byteArrayOutputStream.write(defaultBuf, 0, len);
                            numBytes += len;
                        } else {
                            Logger.d(TAG,
                                    " connectAPI, httpUrlResponse: contentLength="
                                            + numBytes);
                            // Decodes the collected bytes with the platform default charset.
                            recvData = new String(byteArrayOutputStream.toString());
                            HttpUrlHeader h = httpResponse.getHeaders();
                            if (null != h) {
                                // Report the DTN routing headers to the listener
                                String x_mass_use_dtn = h.getHead("x-mass-use-dtn");
                                String x_mass_dtn_ver = h.getHead("x-mass-dtn-ver");
                                String x_mass_reuselink = h.getHead("x-mass-reuselink");
                                String x_mass_provider = h.getHead("x-mass-provider");
                                String x_mass_gray_group = h.getHead("x-mass-gray-group");
                                Logger.d(TAG, "connectAPI, x-mass-use-dtn=" + x_mass_use_dtn + ", x-mass-dtn-ver=" + x_mass_dtn_ver + ", x-mass-reuselink=" + x_mass_reuselink + ", x-mass-provider=" + x_mass_provider + ", x-mass-gray-group=" + x_mass_gray_group);
                                if (infoListener != null) {
                                    StringBuilder sb = new StringBuilder();
                                    sb.append("use_dtn:").append(x_mass_use_dtn)
                                            .append(";dtn_ver:").append(x_mass_dtn_ver)
                                            .append(";reuselink:").append(x_mass_reuselink)
                                            .append(";provider:").append(x_mass_provider)
                                            .append(";gray_group:").append(x_mass_gray_group);
                                    infoListener.onInfo(sb.toString());
                                }
                            }
                            break;
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    connectStat.connect_success = false;
                    // The message is built from the unconverted read-error code before
                    // converRespondCode replaces it, so this order decides which code the text
                    // describes.
                    connectStat.response_code = ErrorConstants
                            .getReadResponseErrorCode();
                    connectStat.errMsg = ErrorConstants.getErrorMsg(connectStat.response_code) + ":" + e.getMessage();
                    connectStat.response_code = ErrorConstants.converRespondCode(connectStat.response_code);
                } finally {
                    try {
                        if (is != null) {
                            is.close();
                        }
                    } catch (Exception e) {
                        Logger.e(TAG, e.toString());
                    }
                    byteArrayOutputStream.close();
                }
            }
            // Measured for every status once execute returned; for non-200 responses no body is
            // read, so it covers only the steps above.
            connectStat.read_time = (System.currentTimeMillis() - t2);
            Logger.e(TAG, "connectAPI, read_time=" + connectStat.read_time
                    + ", total_time=" + (connectStat.read_time + connectStat.connect_time));
            // Stored for any status, so callers can inspect headers of failed responses too.
            connectStat.header = httpResponse.getHeaders().toMultimap();
        } catch (Throwable e) {
            Logger.e("TestRequest", "", e);
            request.release();
            connectStat.connect_success = false;
            // Every failure escaping the read, including a failing execute, maps to 3000; the
            // exception's own message is used only when ErrorConstants has no text for it.
            connectStat.response_code = 3000;
            connectStat.errMsg = ErrorConstants.getErrorMsg(3000);
            connectStat.response_code = ErrorConstants.converRespondCode(connectStat.response_code);
            if (TextUtils.isEmpty(connectStat.errMsg)) {
                connectStat.errMsg = e.getMessage();
            }
            Logger.e(TAG, Log.getStackTraceString(e));
        } finally {
            request.release();
        }
    }

    @Override
    public GetInfoResult getData(RequestData data) {
        // A null request returns null without touching recvData or connectStat.
        if (data == null) {
            return null;
        }
        connectAPI(data);
        // Combines the body and stats left by connectAPI with the header field as it currently
        // stands.
        return new GetInfoResult(recvData, header, connectStat);
    }
}
