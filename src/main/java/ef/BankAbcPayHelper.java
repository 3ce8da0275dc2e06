package ef;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

/**
 * Agricultural Bank of China payment for the pay channel: the token id opens the bank's app on its payment page.
 */
public class BankAbcPayHelper {

    public static final String ABC_PAY_URI = "bankabc://?method=jumpToPay&TokenID=";

    public static void pay(Activity activity, String extData, String tokenID) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ABC_PAY_URI + tokenID));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.d("BankAbcPayHelper", "no ABC app for " + extData);
            Toast.makeText(activity, "请先安装中国农业银行APP", Toast.LENGTH_SHORT).show();
        }
    }
}
