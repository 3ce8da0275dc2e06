/*
 * Static facade over the DeviceInfoManager held by DeviceInfoProvider: each method fetches the
 * manager afresh and forwards one call, catching any Throwable so callers never see a failure. On
 * failure the methods return fixed fallbacks instead: empty strings, null for the info instance,
 * LOW level, Integer.MAX_VALUE score, -1 screen sizes and false for booleans. Only
 * reInitClientIdOnce logs the failure; the rest swallow it silently.
 */
package app.device;

import com.alipay.mobile.common.netsdkextdependapi.deviceinfo.DeviceInfoManager;
import com.alipay.mobile.common.netsdkextdependapi.deviceinfo.DeviceLevelEnum;

import logger.LoggerFacade;

public final class DeviceInfoUtil
{

    /**
     * Resolved on every call through the provider singleton, so nothing is cached in this class.
     */
    public static final DeviceInfoManager getManager()
    {
        return DeviceInfoProvider.getInstance().getService();
    }

    /**
     * Failures are swallowed, so a caller cannot tell whether the instance was created.
     */
    public static void createDeviceInfoInstance2()
    {
        // Catching Throwable also covers Error subclasses such as NoSuchMethodError raised by the
        // loaded implementation, not only exceptions.
        try
        {
            getManager().createDeviceInfoInstance();
        }
        catch (Throwable e)
        {

        }
    }

    public static void forceRefreshInstance()
    {
        try
        {
            // Forwards to forceRefreashInstance, spelled as the interface declares it.
            getManager().forceRefreashInstance();
        }
        catch (Throwable e)
        {

        }
    }

    public static final String getAccessPoint2()
    {
        try
        {
            return getManager().getAccessPoint();
        }
        catch (Throwable e)
        {
            // Returns the empty string on failure, the same value the no-op manager gives.
            return "";
        }
    }

    public static String getAlipayLocaleDes2()
    {
        try
        {
            return getManager().getAlipayLocaleDes();
        }
        catch (Throwable e)
        {
            return "";
        }
    }

    public static final String getCellInfo2()
    {
        try
        {
            return getManager().getCellInfo();
        }
        catch (Throwable e)
        {
            return "";
        }
    }

    public static final String getClientId2()
    {
        try
        {
            return getManager().getClientId();
        }
        catch (Throwable e)
        {
            return "";
        }
    }

    public static final String getDeviceId2()
    {
        try
        {
            return getManager().getDeviceId();
        }
        catch (Throwable e)
        {
            // A failed lookup gives an empty device ID rather than null, so callers needing a real
            // ID must check for emptiness.
            return "";
        }
    }

    public static Object getDeviceInfoInstance2()
    {
        try
        {
            return getManager().getDeviceInfoInstance();
        }
        catch (Throwable e)
        {
            // Null on failure, so callers of this method must null-check.
            return null;
        }
    }

    public static final DeviceLevelEnum getDevicePerformanceLevel2()
    {
        try
        {
            return getManager().getDevicePerformanceLevel();
        }
        catch (Throwable e)
        {
            // Failure yields LOW, whereas the NoOp default manager itself reports HIGH; callers
            // can get either depending on where the fallback happens.
            return DeviceLevelEnum.LOW;
        }
    }

    public static final int getDevicePerformanceScore2()
    {
        try
        {
            return getManager().getDevicePerformanceScore();
        }
        catch (Throwable e)
        {
            // Failure yields Integer.MAX_VALUE, the same score the no-op manager reports.
            return Integer.MAX_VALUE;
        }
    }

    public static String getImei2()
    {
        try
        {
            return getManager().getImei();
        }
        catch (Throwable e)
        {
            return "";
        }
    }

    public static String getImsi2()
    {
        try
        {
            return getManager().getImsi();
        }
        catch (Throwable e)
        {
            return "";
        }
    }

    public static final String getLatitude2()
    {
        try
        {
            return getManager().getLatitude();
        }
        catch (Throwable e)
        {
            return "";
        }
    }

    public static final String getLongitude2()
    {
        try
        {
            return getManager().getLongitude();
        }
        catch (Throwable e)
        {
            return "";
        }
    }

    public static String getMobileBrand2()
    {
        try
        {
            return getManager().getMobileBrand();
        }
        catch (Throwable e)
        {
            return "";
        }
    }

    public static String getMobileModel2()
    {
        try
        {
            return getManager().getMobileModel();
        }
        catch (Throwable e)
        {
            return "";
        }
    }

    public static String getOsVersion2()
    {
        try
        {
            return getManager().getOsVersion();
        }
        catch (Throwable e)
        {
            return "";
        }
    }

    public static final String getRomVersion2()
    {
        try
        {
            return getManager().getRomVersion();
        }
        catch (Throwable e)
        {
            return "";
        }
    }

    public static final int getScreenHeight2()
    {
        try
        {
            return getManager().getScreenHeight();
        }
        catch (Throwable e)
        {
            // -1 on failure, unlike the 0 from the no-op manager, so callers can tell a thrown
            // call from the default manager.
            return -1;
        }
    }

    public static final int getScreenWidth2()
    {
        try
        {
            return getManager().getScreenWidth();
        }
        catch (Throwable e)
        {
            // Same -1 failure value as the height getter.
            return -1;
        }
    }

    public static String getSystemVersion2()
    {
        try
        {
            return getManager().getSystemVersion();
        }
        catch (Throwable e)
        {
            return "";
        }
    }

    public static final String getUserAgent2()
    {
        try
        {
            return getManager().getUserAgent();
        }
        catch (Throwable e)
        {
            return "";
        }
    }

    public static String getVmType2()
    {
        try
        {
            return getManager().getVmType();
        }
        catch (Throwable e)
        {
            return "";
        }
    }

    public static final boolean isLowEndDevice2()
    {
        try
        {
            return getManager().isLowEndDevice();
        }
        catch (Throwable e)
        {
            // Failure reads as not low-end.
            return false;
        }
    }

    public static final boolean isRooted2()
    {
        try
        {
            return getManager().isRooted();
        }
        catch (Throwable e)
        {
            // Failure reads as not rooted.
            return false;
        }
    }

    public static final boolean reInitDeviceInfo2()
    {
        try
        {
            return getManager().reInitDeviceInfo();
        }
        catch (Throwable e)
        {
            // False on failure, indistinguishable from a false result returned by the manager.
            return false;
        }
    }

    public static boolean reInitClientIdOnce()
    {
        try
        {
            // Unlike the other wrappers, a failure here is logged before returning false.
            return getManager().onceReInitClientId();
        }
        catch (Throwable e)
        {
            // Logs through LoggerFacade under the DeviceInfoUtil tag using e.toString(), which
            // carries the class and message but no stack trace.
            LoggerFacade.error2("DeviceInfoUtil", "onceReInitClientId exception = " + e.toString());
            return false;
        }
    }
}
