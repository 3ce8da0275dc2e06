/*
 * Ties the inherited DTN listener logic to the android_dtn2 key and to the shared
 * DefaultDtnSettings object. Events for any other key are logged and dropped before the parent
 * sees them. onConfigUpdated tells the zhttp client held by HttpClientHolder about the change.
 * While the inherited pending flag is set, it may also initialize the client and preconnect, as
 * DtnStrategy checks on the shared settings allow.
 */
package app.transport.config;

import android.text.TextUtils;

import com.alipay.mobile.common.transport.config.DtnStrategy;
import com.alipay.mobile.common.transport.http.zhttpclient.IZHttpClient;
import com.alipay.mobile.common.transport.utils.b0_2;

import zhttp.HttpClientHolder;

public class DtnConfigListener2 extends DtnConfigListener {

    public static volatile DtnConfigListener2 instance = null;

    public DtnConfigListener2() {
       // Every instance works on the object that DefaultDtnSettings.getInstance returns.
       config = DefaultDtnSettings.getInstance();
    }

    public static DtnConfigListener2 getInstance() {
        if (instance != null) return instance;
        synchronized (DtnConfigListener2.class) {
            if (instance == null) {
                instance = new DtnConfigListener2();
            }
            return instance;
        }
    }

    @Override
    public void onConfigUpdated() {
        IZHttpClient zHttpClient = HttpClientHolder.getClient();
        // Without a client, nothing is notified and pending stays as it is.
        if (null == zHttpClient) {
            b0_2.l("DtnConfigVersionSpecificChangedListener", "zHttpClient is null");
            return;
        }
        try {
            zHttpClient.notifyConfigChanged();
            // notifyConfigChanged runs on every update; initialize and preconnect are considered
            // only while pending is set.
            if (pending) {
                if (DtnStrategy.W(DefaultDtnSettings.getInstance())) {
                    zHttpClient.initialize();
                }
                if (DtnStrategy.y0(DefaultDtnSettings.getInstance())) {
                    preconnect(true);
                }
            }
        } catch (Throwable throwable) {
            // Any failure, including one in initialize or preconnect, is logged here and not
            // thrown to the caller.
            b0_2.f("DtnConfigVersionSpecificChangedListener",
                "zHttpClient notifyConfigChanged error", throwable);
        }
    }

    @Override
    public void configChangedEvent(String p, String str) {
        // A null key fails this check too and is logged as wrong.
        if (!TextUtils.equals(DefaultDtnSettings.ANDROID_DTN2_KEY, p)) {
            b0_2.e("DtnConfigVersionSpecificChangedListener", "wrong config key, expect key:"
                + DefaultDtnSettings.ANDROID_DTN2_KEY + ", real key: " + p);
            return;
        }
        super.configChangedEvent(p, str);
    }

    @Override
    public String getKey() {
        return DefaultDtnSettings.ANDROID_DTN2_KEY;
    }
}
