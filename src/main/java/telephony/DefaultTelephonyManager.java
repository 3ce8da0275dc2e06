package telephony;

import android.content.Context;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;

import com.alipay.mobile.common.transport.utils.l1_2;

/**
 * The platform's telephony service; without it, or without the location permission, there is no cell location.
 */
public class DefaultTelephonyManager implements com.alipay.mobile.common.transport.sys.telephone.NetTelephonyManager {

    @Override
    public CellLocation getCellLocation() {
        try {
            Context context = l1_2.a();
            TelephonyManager tm = context == null ? null : (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm == null ? null : tm.getCellLocation();
        } catch (SecurityException e) {
            return null;
        }
    }
}
