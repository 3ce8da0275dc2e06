// Stand-in for the mPaaS LBS location: a position and when it was taken.
package com.alipay.mobile.common.lbs;

public class LBSLocation {
    private final double latitude, longitude;
    private final long locationtime;

    public LBSLocation(double latitude, double longitude, long locationtime) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.locationtime = locationtime;
    }

    public double getLatitude() { return latitude; }
    public double getLongitude() { return longitude; }
    public long getLocationtime() { return locationtime; }
}
