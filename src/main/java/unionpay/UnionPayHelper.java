package unionpay;

import android.app.Activity;
import android.util.Log;

import com.jaltetia.zhixiaole.unionpayapi.bean.Unionpay;
import com.unionpay.UPPayAssistEx;

import org.greenrobot.eventbus.EventBus;

/**
 * UnionPay payment for the pay channel and the test page: the transaction number goes to the UnionPay plug-in;
 * when it can't start, the result is posted at once as a Unionpay bean (type 3, a pay result) with status "fail".
 */
public class UnionPayHelper {

    public static void pay(Activity activity, String extData, String spId, String sysProvider, String tn, String mode) {
        launchPay(activity, extData, spId, sysProvider, tn, mode);
    }

    public static void launchPay(Activity activity, String extData, String spId, String sysProvider, String tn, String mode) {
        int ret = UPPayAssistEx.startPay(activity, spId, sysProvider, tn, mode);
        Log.d("UnionPayHelper", "startPay:" + ret);
        if (ret != UPPayAssistEx.PLUGIN_VALID) {
            EventBus.getDefault().q(new Unionpay(3, "fail", extData));
        }
    }
}
