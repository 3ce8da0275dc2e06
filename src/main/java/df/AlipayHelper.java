package df;

import android.app.Activity;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.jaltetia.zhixiaole.alipayapi.bean.Alipay;

import org.greenrobot.eventbus.EventBus;

import java.util.Map;

/**
 * Alipay payment for the pay channel: the order string from the server goes to the Alipay SDK off the main thread,
 * and its result status is posted as an Alipay bean (type 3, a pay result) with the caller's extData.
 */
public class AlipayHelper {

    public static void pay(final Activity activity, final String extData, final String orderInfo) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> result = new PayTask(activity).payV2(orderInfo, true);
                Log.d("AlipayHelper", "pay result:" + result);
                EventBus.getDefault().q(new Alipay(3, result.get("resultStatus"), extData));
            }
        }).start();
    }
}
