// Stand-in for the mPaaS netsdkextdepend API: the device info service the network SDK asks the host for.
package com.alipay.mobile.common.netsdkextdependapi.deviceinfo;

public interface DeviceInfoManager {
    void forceRefreashInstance();
    String getAccessPoint();
    String getAlipayLocaleDes();
    String getCellInfo();
    String getClientId();
    String getDeviceId();
    Object getDeviceInfoInstance();
    DeviceLevelEnum getDevicePerformanceLevel();
    int getDevicePerformanceScore();
    String getImei();
    String getImsi();
    String getLatitude();
    String getLongitude();
    String getMobileBrand();
    String getMobileModel();
    String getOsVersion();
    String getRomVersion();
    int getScreenHeight();
    int getScreenWidth();
    String getSystemVersion();
    String getUserAgent();
    String getVmType();
    boolean isLowEndDevice();
    boolean isRooted();
    default void createDeviceInfoInstance() { }
    default boolean onceReInitClientId() { return false; }
    default boolean reInitDeviceInfo() { return false; }
}
