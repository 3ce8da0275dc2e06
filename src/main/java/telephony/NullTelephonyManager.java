package telephony;

import android.telephony.CellLocation;

import com.alipay.mobile.common.transport.sys.telephone.NetTelephonyManager;

/**
 * Dummy NetTelephonyManager that reports no cell location.
 */
public class NullTelephonyManager implements NetTelephonyManager {

    @Override
    public CellLocation getCellLocation() {
        return null;
    }
}
