/*
 * Supplies the RPC client's settings: the gateway URL, a Transport, the app key, and compression,
 * which is always on. The HTTP transport is built once in the constructor and shared, because each
 * Transport returned by getTransport delegates to it through getHttpTransport. Extra request
 * headers and returned response headers are left untouched.
 */
package app.valratec;

import android.content.Context;

import com.alipay.mobile.common.helper.ReadSettingServerUrl;
import com.alipay.mobile.common.rpc.Config;
import com.alipay.mobile.common.transport.Transport;
import com.alipay.mobile.common.transport.http.HttpUrlHeader;
import com.alipay.mobile.common.transport.http.o_2;
import com.alipay.mobile.common.transport.http.s_2;
import com.alipay.mobile.quinox.utils.TraceLogger;
import app.rpc.http.RpcWorkerFactory;
import support.util.MpaasProperties;

public class RpcConfig implements Config {
    public final ValraTecManager2 manager;
    public final Context context;
    public final String appKey;
    public final o_2 httpTransport;

    public RpcConfig(ValraTecManager2 manager, Context context, String appKey) {
        this.manager = manager;
        this.context = context;
        this.appKey = appKey;
        this.httpTransport = new RpcWorkerFactory(context);
    }

    public static o_2 getHttpTransport(RpcConfig config) {
        return config.httpTransport;
    }

    @Override
    public String getUrl() {
        // A null from the properties falls back to the settings server's gateway URL; an empty
        // string does not fall back.
        String url = MpaasProperties.getMpaasApi(context);
        if (url ==  null) {
            url = ReadSettingServerUrl.getInstance().getGWFURL(context);
        }
        TraceLogger.w("ValraTec", "rpc url= " + url);
        return url;
    }

    @Override
    public Transport getTransport() {
        // Builds a new wrapper on each call, but every wrapper uses this config's single
        // httpTransport.
        return new RpcTransport(this);
    }

    @Override
    public void addExtHeaders(s_2 headerHolder) {

    }

    @Override
    public void giveResponseHeader(String traceId, HttpUrlHeader headers) {

    }

    @Override
    public String getAppKey() {
        return appKey;
    }

    @Override
    public boolean isCompress() {
        return true;
    }
}
