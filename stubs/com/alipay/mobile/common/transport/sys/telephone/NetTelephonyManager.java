// Stand-in for the mPaaS transport core's telephony interface (NetTelephonyManager).
package com.alipay.mobile.common.transport.sys.telephone;

import android.telephony.CellLocation;

public interface NetTelephonyManager {
    CellLocation getCellLocation();
}
