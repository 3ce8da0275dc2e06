/*
 * Adapts the DeviceInfo, LocaleHelper and LoggerFactory APIs to the NoOpDeviceInfoManager contract
 * so that callers never see an exception. Every override wraps one library call in a try/catch on
 * Throwable, logs the failure through DefaultLogger with the method name, and returns a fixed
 * fallback. The fallbacks are an empty string for text, -1 for screen sizes, null for the
 * instance, false for flags and Integer.MAX_VALUE for the performance score. Most getters call
 * DeviceInfo.createInstance with the AppContextHolder context on each read, while
 * getDeviceInfoInstance and the two reinit methods start from getInstance. The class keeps no
 * state beyond its log tag; getDevicePerformanceLevel builds on isLowEndDevice and
 * getDevicePerformanceScore, and getVmType fills an empty DeviceInfo VM type from Compat.
 */
package app.deviceinfo;

import android.text.TextUtils;

import context.AppContextHolder;
import logging.DefaultLogger;
import app.device.NoOpDeviceInfoManager;

import com.alipay.euler.andfix.Compat;
import com.alipay.mobile.common.info.DeviceInfo;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.common.netsdkextdependapi.deviceinfo.DeviceLevelEnum;
import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.framework.locale.LocaleHelper;

@MpaasClassInfo(BundleName="android-phone-mobilesdk-netsdkextdepend", ExportJarName="unknown", Level="product", Product=":android-phone-mobilesdk-netsdkextdepend")
public class DefaultDeviceInfoManager extends NoOpDeviceInfoManager {

  private static final String TAG = "DefaultDeviceInfoManager";
  
  /**
   * Calls createInstance only for its side effect and drops the returned instance; a failure is
   * logged, not thrown.
   */
  @Override
  public void createDeviceInfoInstance() {
    try {
      DeviceInfo.createInstance(AppContextHolder.getContext());
    } catch (Throwable t) {
      DefaultLogger.error(TAG, "[createDeviceInfoInstance] Exception: " + t.toString());
    }
  }
  
  @Override
  public void forceRefreashInstance() {
    try {
      DeviceInfo.forceRefreashInstance();
    } catch (Throwable t) {
      DefaultLogger.error(TAG, "[forceRefreashInstance] Exception: " + t.toString());
    }
  }

  /**
   * Like most getters here, this calls createInstance with the current application context on
   * every read instead of keeping a reference, and it gives an empty string rather than null on
   * failure.
   */
  @Override
  public String getAccessPoint() {
    try {
      return DeviceInfo.createInstance(AppContextHolder.getContext()).getAccessPoint();
    } catch (Throwable t) {
      DefaultLogger.error(TAG, "[getAccessPoint] Exception: " + t.toString());
    }
    return "";
  }

  /**
   * Locale text comes from LocaleHelper rather than DeviceInfo, so this getter does not use the
   * application context.
   */
  @Override
  public String getAlipayLocaleDes() {
    try {
      return LocaleHelper.getInstance().getAlipayLocaleDes();
    } catch (Throwable t) {
      DefaultLogger.error(TAG, "[getAlipayLocaleDes] Exception: " + t.toString());
    }
    return "";
  }

  @Override
  public String getCellInfo() {
    try {
      return DeviceInfo.createInstance(AppContextHolder.getContext()).getCellInfo();
    } catch (Throwable t) {
      DefaultLogger.error(TAG, "[getCellInfo] Exception: " + t.toString());
    }
    return "";
  }
  
  @Override
  public String getClientId() {
    try {
      return DeviceInfo.createInstance(AppContextHolder.getContext()).getClientId();
    } catch (Throwable t) {
      DefaultLogger.error(TAG, "[getClientId] Exception: " + t.toString());
    }
    return "";
  }

  @Override
  public String getDeviceId() {
    try {
      return DeviceInfo.createInstance(AppContextHolder.getContext()).getmDid();
    } catch (Throwable t) {
      DefaultLogger.error(TAG, "[getDeviceId] Exception: " + t.toString());
    }
    return "";
  }

  /**
   * Returns the raw DeviceInfo as Object, or null on failure, so callers must null-check and cast.
   * Unlike the getters, it reads through getInstance rather than createInstance.
   */
  @Override
  public Object getDeviceInfoInstance() {
    try {
      return DeviceInfo.getInstance();
    } catch (Throwable t) {
      DefaultLogger.error(TAG, "[getDeviceInfoInstance] Exception: " + t.toString());
    }
    return null;
  }

  /**
   * Maps the score into three levels, starting from LOW. A device flagged low-end stays LOW.
   * Otherwise a score of 2016 or more gives HIGH, 2015 gives MEDIUM and 2014 or less stays LOW. On
   * a caught error the level keeps whatever value it had, and the finally block logs the chosen
   * level on every path.
   */
  @Override
  public DeviceLevelEnum getDevicePerformanceLevel() {
    DeviceLevelEnum ret = DeviceLevelEnum.LOW;
    try {
      if (!isLowEndDevice()) {
        // A failed score lookup returns Integer.MAX_VALUE, which passes the 2016 check, so that
        // failure on a device not flagged low-end is reported as HIGH.
        int type = getDevicePerformanceScore();
        if (type >= 2016) {
          ret = DeviceLevelEnum.HIGH;
        } else if (type >= 2015) {
          ret = DeviceLevelEnum.MEDIUM;
        }
      }
    } catch (Throwable t) {
      DefaultLogger.error(TAG, "getDevicePerformanceLevel error : " + t);
    } finally {
      DefaultLogger.info(TAG, "device performance level : " + ret);
    }
    return ret;
  }
  
  @Override
  public int getDevicePerformanceScore() {
    try {
      return LoggerFactory.getLogContext().getDevicePerformanceScore();
    } catch (Throwable t) {
      DefaultLogger.error(TAG, "[getDevicePerformanceScore] Exception: " + t.toString());
    }
    // Integer.MAX_VALUE on failure lands in the top bucket of getDevicePerformanceLevel.
    return Integer.MAX_VALUE;
  }

  @Override
  public String getImei() {
    try {
      return DeviceInfo.createInstance(AppContextHolder.getContext()).getImei();
    } catch (Throwable t) {
      DefaultLogger.error(TAG, "[getImei] Exception: " + t.toString());
    }
    return "";
  }

  @Override
  public String getImsi() {
    try {
      return DeviceInfo.createInstance(AppContextHolder.getContext()).getImsi();
    } catch (Throwable t) {
      DefaultLogger.error(TAG, "[getImsi] Exception: " + t.toString());
    }
    return "";
  }

  @Override
  public String getLatitude() {
    try {
      return DeviceInfo.createInstance(AppContextHolder.getContext()).getLatitude();
    } catch (Throwable t) {
      DefaultLogger.error(TAG, "[getLatitude] Exception: " + t.toString());
    }
    return "";
  }

  @Override
  public String getLongitude() {
    try {
      return DeviceInfo.createInstance(AppContextHolder.getContext()).getLongitude();
    } catch (Throwable t) {
      DefaultLogger.error(TAG, "[getLongitude] Exception: " + t.toString());
    }
    return "";
  }

  @Override
  public String getMobileBrand() {
    try {
      return DeviceInfo.createInstance(AppContextHolder.getContext()).getmMobileBrand();
    } catch (Throwable t) {
      DefaultLogger.error(TAG, "[getMobileBrand] Exception: " + t.toString());
    }
    return "";
  }

  @Override
  public String getMobileModel() {
    try {
      return DeviceInfo.createInstance(AppContextHolder.getContext()).getmMobileModel();
    } catch (Throwable t) {
      DefaultLogger.error(TAG, "[getMobileModel] Exception: " + t.toString());
    }
    return "";
  }

  @Override
  public String getOsVersion() {
    try {
      return DeviceInfo.createInstance(AppContextHolder.getContext()).getOsVersion();
    } catch (Throwable t) {
      DefaultLogger.error(TAG, "[getOsVersion] Exception: " + t.toString());
    }
    return "";
  }

  /**
   * The ROM version comes from LoggerFactory's device property rather than DeviceInfo.
   */
  @Override
  public String getRomVersion() {
    try {
      return LoggerFactory.getDeviceProperty().getRomVersion();
    } catch (Throwable t) {
      DefaultLogger.error(TAG, "[getRomVersion] Exception: " + t.toString());
    }
    return "";
  }
  
  /**
   * The -1 returned on failure lets callers tell an error apart from a real dimension.
   */
  @Override
  public int getScreenHeight() {
    try {
      return DeviceInfo.createInstance(AppContextHolder.getContext()).getScreenHeight();
    } catch (Throwable t) {
      DefaultLogger.error(TAG, "[getScreenHeight] Exception: " + t.toString());
    }
    return -1;
  }

  @Override
  public int getScreenWidth() {
    try {
      return DeviceInfo.createInstance(AppContextHolder.getContext()).getScreenWidth();
    } catch (Throwable t) {
      DefaultLogger.error(TAG, "[getScreenWidth] Exception: " + t.toString());
    }
    return -1;
  }

  @Override
  public String getSystemVersion() {
    try {
      return DeviceInfo.createInstance(AppContextHolder.getContext()).getmSystemVersion();
    } catch (Throwable t) {
      DefaultLogger.error(TAG, "[getmSystemVersion] Exception: " + t.toString());
    }
    return "";
  }

  @Override
  public String getUserAgent() {
    try {
      return DeviceInfo.createInstance(AppContextHolder.getContext()).getUserAgent();
    } catch (Throwable t) {
      DefaultLogger.error(TAG, "[getUserAgent] Exception: " + t.toString());
    }
    return "";
  }

  /**
   * Prefers the VM type already stored in DeviceInfo and asks Compat only when it is empty. The
   * enum name is written back with setVmType, so later calls take the early return.
   */
  @Override
  public String getVmType() {
    try {
      DeviceInfo deviceInfo = DeviceInfo.createInstance(AppContextHolder.getContext());
      // A null instance yields "Unknown", while a thrown error yields an empty string, so callers
      // can meet two different fallbacks.
      if (deviceInfo == null) {
        return "Unknown";
      }
      String vmType = deviceInfo.getVmType();
      if (!TextUtils.isEmpty(vmType)) {
        return vmType;
      }
      vmType = Compat.getAndFixVM().name();
      deviceInfo.setVmType(vmType);
      DefaultLogger.debug(TAG, "[getVmType] Get vmType from compat for first time, value = " + vmType);
      return vmType;
    } catch (Throwable t) {
      DefaultLogger.error(TAG, "[getVmType] Exception = " + t.toString());
    }
    return "";
  }

  /**
   * Returns false on failure, so getDevicePerformanceLevel goes on to the score check.
   */
  @Override
  public boolean isLowEndDevice() {
    try {
      return LoggerFactory.getLogContext().isLowEndDevice();
    } catch (Throwable t) {
      DefaultLogger.error(TAG, "[isLowEndDevice] Exception: " + t.toString());
    }
    return false;
  }

  @Override
  public boolean isRooted() {
    try {
      return DeviceInfo.createInstance(AppContextHolder.getContext()).ismRooted();
    } catch (Throwable t) {
      DefaultLogger.error(TAG, "[isRooted] Exception: " + t.toString());
    }
    return false;
  }

  /**
   * If an instance exists, calls getSecurityInstance for its side effect and discards the result;
   * otherwise it creates one when a context is available. It returns true whenever no exception
   * escapes, including the null-context branch that only logs, and false only after a caught
   * Throwable.
   */
  @Override
  public boolean onceReInitClientId() {
    try {
      DeviceInfo deviceInfo = DeviceInfo.getInstance();
      if (deviceInfo != null) {
        DeviceInfo.getSecurityInstance();
      } else if (AppContextHolder.getContext() != null) {
        DeviceInfo.createInstance(AppContextHolder.getContext());
      } else {
        DefaultLogger.error(TAG, "[onceReInitClientId] DeviceInfo create fail, context is null");
      }
      return true;
    } catch (Throwable t) {
      DefaultLogger.error(TAG, "[onceReInitClientId] Exception: " + t.toString());
    }
    return false;
  }

  /**
   * Refreshes an existing instance and then its UtDid. With no instance it creates one from the
   * context instead, so the UtDid refresh is skipped on that path. The true/false rule is the same
   * as in onceReInitClientId.
   */
  @Override
  public boolean reInitDeviceInfo() {
    try {
      DeviceInfo deviceInfo = DeviceInfo.getInstance();
      if (deviceInfo != null) {
        DeviceInfo.forceRefreashInstance();
        // Re-reads getInstance after the refresh instead of using the local deviceInfo, so the
        // UtDid refresh goes to whichever instance is current after forceRefreashInstance.
        DeviceInfo.getInstance().refreashUtDid();
      } else if (AppContextHolder.getContext() != null) {
        DeviceInfo.createInstance(AppContextHolder.getContext());
      } else {
        DefaultLogger.error(TAG, "[reInitDeviceInfo] DeviceInfo create fail, context is null");
      }
      return true;
    } catch (Throwable t) {
      DefaultLogger.error(TAG, "[reInitDeviceInfo] Exception: " + t.toString());
    }
    return false;
  }
}
