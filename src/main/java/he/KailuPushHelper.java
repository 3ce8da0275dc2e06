package he;

import android.app.Activity;
import android.net.Uri;

import com.sollator.sdk.utils.LoginUtils;
import com.sollator.sdk.utils.SDKUtils;

/**
 * The host's way into the Kailu SDK (channel "kailu"): the server's address and the home title, then the login
 * that opens the SDK's pages.
 */
public class KailuPushHelper {

    /**
     * ip is the Kailu server's base URL ("http://host:port/path/"); the MQTT broker is taken to run on the same host
     * on MQTT's port 1883.
     */
    public static void setConfig(String ip, String title) {
        String base = ip.endsWith("/") ? ip : ip + "/";
        String host = Uri.parse(base).getHost();
        SDKUtils.getInstance().setUrl(base).setMqttUrl("tcp://" + host + ":1883").setHomeTitle(title);
    }

    /** Logs the phone in at the merchant and opens the page of the device type (4 bath, 5 drink, 6 wash, 7 blower). */
    public static void pushToComponent(Activity activity, String phone, String mchId, Integer type) {
        SDKUtils.getInstance().init(activity.getApplicationContext());
        LoginUtils.login(activity, phone, mchId, type);
    }
}
