package bridge;

import android.app.Activity;
import android.util.Log;

import com.example.kailu_sdk2.CustomApiBridgeExtension;
import com.example.kailu_sdk2.ToZxlEvent;
import com.jaltetia.zhixiaole.Main2Activity;
import com.jaltetia.zhixiaole.alipayapi.bean.Alipay;
import com.sollator.sdk.databean.KlAdsEvent;
import com.sollator.sdk.databean.KlToZxlAdsStatusEvent;
import com.sollator.sdk.databean.KlToZxlEvent;
import com.sollator.sdk.databean.KlToZxlTradeEvent;

import io.flutter.methodchannels.KailuMethodChannel;

import df.AlipayHelper;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Carries the Kailu SDK's events to the Flutter side: a trade number or an ad is requested through the kailu
 * channel (the answers come back through MainActivity.sendKaLuTradeNo / sendAdsEvent), ad states are reported, and
 * a short balance opens the Kailu recharge page. A mini app's Alipay payment is paid here and its result answered
 * to the mini app's page.
 */
public class KailuEventManager {

    private static final String TAG = "KailuEventManager";

    /** The extData of the Alipay payments that mini apps ask for. */
    private static final String MINI_APP_PAYMENT = "mriver";

    private static KailuEventManager instance;

    private Activity activity;
    private KailuMethodChannel methodChannel;

    public static synchronized KailuEventManager getInstance() {
        if (instance == null) {
            instance = new KailuEventManager();
        }
        return instance;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setMethodChannel(KailuMethodChannel methodChannel) {
        this.methodChannel = methodChannel;
    }

    /** The SDK asks for a recharge (balance short, or the recharge button). */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onKlToZxlEvent(KlToZxlEvent event) {
        Log.d(TAG, "onKlToZxlEvent:" + event);
        openRecharge(event.getDeviceType(), event.getIsPayEnough());
    }

    /** A mini app reports a short balance ("zxl") or asks for a payment (CustomApiBridgeExtension). */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onToZxlEvent(ToZxlEvent event) {
        Log.d(TAG, "onToZxlEvent:" + event.getPayType());
        if ("zxl".equals(event.getPayType())) {
            openRecharge(event.getDeviceType(), 0);
        } else if ("alipay".equals(event.getPayType())) {
            AlipayHelper.pay(activity, MINI_APP_PAYMENT, event.getPayData());
        }
    }

    /** Alipay's answer to a mini app's payment goes back to the mini app's page. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAlipay(Alipay result) {
        if (MINI_APP_PAYMENT.equals(result.getExtData())) {
            CustomApiBridgeExtension.paySendJSONResponse("alipay", result.getResultStatus());
        }
    }

    private void openRecharge(int deviceType, int isPayEnough) {
        Map<String, Object> map = new HashMap<>();
        map.put("deviceType", deviceType);
        map.put("isPayEnough", isPayEnough);
        SharedPrefs.getInstance().putString("flutter.flutter_convert_json_key", new JSONObject(map).toString());
        Main2Activity.start(activity, "KailuRechargePage");
    }

    /** The SDK needs an order number for the device type. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onKlToZxlTradeEvent(KlToZxlTradeEvent event) {
        Log.d(TAG, "onKlToZxlTradeEvent:" + event);
        Map<String, Object> map = new HashMap<>();
        map.put("deviceType", event.getDeviceType());
        methodChannel.invokeMethod_KlTradeEvent(map);
    }

    /** Type 0 asks for the ad of a position, type 2 reports a click on it; type 1 is the host's own answer. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onKlAdsEvent(KlAdsEvent event) {
        Log.d(TAG, "onKlAdsEvent:" + event);
        Map<String, Object> map = new HashMap<>();
        map.put("position", event.getPosition());
        if (event.getType() == 0) {
            methodChannel.invokeMethod_KlAdsEvent(map);
        } else if (event.getType() == 2) {
            if (event.getAdsDic() != null) {
                map.putAll(event.getAdsDic());
            }
            map.put("adsEventType", "click");
            methodChannel.invokeMethod_KlAdsStatusEvent(map);
        }
    }

    /** An ad of the SDK's own ad slots was shown, clicked or failed. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onKlToZxlAdsStatusEvent(KlToZxlAdsStatusEvent event) {
        Log.d(TAG, "onKlToZxlAdsStatusEvent:" + event);
        Map<String, Object> map = new HashMap<>();
        map.put("adsType", event.getAdsType());
        map.put("posId", event.getPosId());
        map.put("position", event.getPosition());
        map.put("adsEventType", event.getAdsEventType());
        map.put("adsErrorMsg", event.getAdsErrorMsg());
        methodChannel.invokeMethod_KlAdsStatusEvent(map);
    }
}
