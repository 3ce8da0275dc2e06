/*
 * Inert DeviceInfoManager used as the provider's default: every query returns a fixed value and
 * every action does nothing. Strings come back empty, the info instance is null, screen sizes are
 * 0, and all booleans are false, so both reinit methods report false.
 */
package app.device;

import com.alipay.mobile.common.netsdkextdependapi.deviceinfo.DeviceInfoManager;
import com.alipay.mobile.common.netsdkextdependapi.deviceinfo.DeviceLevelEnum;

public class NoOpDeviceInfoManager implements DeviceInfoManager {

  @Override
  public void forceRefreashInstance() {

  }

  @Override
  public String getAccessPoint() {
    return "";
  }

  @Override
  public String getAlipayLocaleDes() {
    return "";
  }

  @Override
  public String getCellInfo() {
    return "";
  }

  @Override
  public String getClientId() {
    return "";
  }

  @Override
  public String getDeviceId() {
    return "";
  }

  @Override
  public Object getDeviceInfoInstance() {
    return null;
  }

  @Override
  public DeviceLevelEnum getDevicePerformanceLevel() {
    // Reports HIGH level, while the DeviceInfoUtil wrapper falls back to LOW when a call throws.
    return DeviceLevelEnum.HIGH;
  }

  @Override
  public int getDevicePerformanceScore() {
    // Integer.MAX_VALUE score, matching the wrapper's failure value.
    return Integer.MAX_VALUE;
  }

  @Override
  public String getImei() {
    return "";
  }

  @Override
  public String getImsi() {
    return "";
  }

  @Override
  public String getLatitude() {
    return "";
  }

  @Override
  public String getLongitude() {
    return "";
  }

  @Override
  public String getMobileBrand() {
    return "";
  }

  @Override
  public String getMobileModel() {
    return "";
  }

  @Override
  public String getOsVersion() {
    return "";
  }

  @Override
  public String getRomVersion() {
    return "";
  }

  @Override
  public int getScreenHeight() {
    // 0 here, not the -1 the wrapper returns on failure.
    return 0;
  }

  @Override
  public int getScreenWidth() {
    return 0;
  }

  @Override
  public String getSystemVersion() {
    return "";
  }

  @Override
  public String getUserAgent() {
    return "";
  }

  @Override
  public String getVmType() {
    return "";
  }

  @Override
  public boolean isLowEndDevice() {
    return false;
  }

  @Override
  public boolean isRooted() {
    return false;
  }

  @Override
  public void createDeviceInfoInstance() {

  }

  @Override
  public boolean onceReInitClientId() {
    return false;
  }

  @Override
  public boolean reInitDeviceInfo() {
    return false;
  }
  
  

}
