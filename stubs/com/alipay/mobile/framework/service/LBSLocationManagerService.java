// Stand-in for the mPaaS LBS service: the last position Android's location manager knows, if the app may read it.
package com.alipay.mobile.framework.service;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.alipay.mobile.common.lbs.LBSLocation;
import com.alipay.mobile.framework.LauncherApplicationAgent;

public class LBSLocationManagerService {
    public LBSLocation getLastKnownLocation() {
        Context context = LauncherApplicationAgent.getInstance().getApplicationContext();
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) return null;
        try {
            for (String provider : lm.getProviders(true)) {
                Location l = lm.getLastKnownLocation(provider);
                if (l != null) return new LBSLocation(l.getLatitude(), l.getLongitude(), l.getTime());
            }
        } catch (SecurityException e) {
            return null;
        }
        return null;
    }
}
