package analytics;

import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.umeng.commonsdk.UMConfigure;

/**
 * Starts Umeng analytics for the umeng channel's "init", and takes the pay channel's China Construction Bank
 * payment ("ccbnetpay"), whose order parameters open the bank's app.
 */
public class AnalyticsInitializer {

    public static final String CCB_PAY_URI = "ccbnetpay://pay?";

    public static void initialize(Application application) {
        UMConfigure.init(application, UMConfigure.DEVICE_TYPE_PHONE, null);
    }

    public static void pay(Activity activity, String extData, String params) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(CCB_PAY_URI + params));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.d("AnalyticsInitializer", "no CCB app for " + extData);
            Toast.makeText(activity, "请先安装中国建设银行APP", Toast.LENGTH_SHORT).show();
        }
    }
}
