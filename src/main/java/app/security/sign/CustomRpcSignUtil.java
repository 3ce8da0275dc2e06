/*
 * Signs a request URL through an AVMP instance obtained from SecurityGuardManager, which is
 * created once and shared through static fields. signWithAvmp calls initAvmp before each
 * signature. initAvmp returns at once if the instance exists, and otherwise builds it with the
 * AuthCode meta-data value from getAuthCode. Signing and initialization are both synchronized on
 * the class, so only one thread creates or uses the instance at a time. getAuthCode caches its
 * value without locking. Failures are logged and returned as false or null rather than thrown.
 */
package app.security.sign;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.alibaba.wireless.security.open.SecException;
import com.alibaba.wireless.security.open.SecurityGuardManager;
import com.alibaba.wireless.security.open.avmp.IAVMPGenericComponent;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.framework.MpaasClassInfo;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import context.AppContextHolder;

@MpaasClassInfo(BundleName = "android-phone-mobilesdk-netsdkextdepend", ExportJarName = "unknown", Level = "product", Product = ":android-phone-mobilesdk-netsdkextdepend")
public class CustomRpcSignUtil {
    private static final String TAG = "CustomRpcSignUtil";
    /**
     * Stays null until initAvmp succeeds, so a failed initialization is retried on the next
     * signing call.
     */
    public static IAVMPGenericComponent.IAVMPGenericInstance avmpInstance = null;
    public static IAVMPGenericComponent avmpComponent = null;
    // AuthCode read from the application's meta-data, cached after the first lookup
    public static String authCode = null;

    public static synchronized boolean initAvmp(){
        try {
            if (avmpInstance != null) {
                LoggerFactory.getTraceLogger().debug(TAG, "AVMP instance has been initialized");
                return true;
            }
            avmpComponent = (IAVMPGenericComponent) SecurityGuardManager.getInstance(AppContextHolder.getContext()).getInterface(IAVMPGenericComponent.class);
            String authCode = getAuthCode(AppContextHolder.getContext());
            // If this call throws, avmpComponent is already set but avmpInstance stays null, so
            // the next attempt fetches the component again.
            avmpInstance = avmpComponent.createAVMPInstance(authCode, "sgcipher");
            return true;
        } catch (SecException e) {
            LoggerFactory.getTraceLogger().error(TAG, "init failed with SecException errorCode=" + e.getErrorCode(), e);
        } catch (Exception e) {
            LoggerFactory.getTraceLogger().error(TAG, "init avmp failed with unknown exception: " + e.toString(), e);
        }
        return false;
    }


    /**
     * Caches the result, storing "" when the key is missing or empty or when the lookup throws.
     * Later calls then skip the manifest lookup, because only a null value triggers it.
     */
    public static String getAuthCode(Context context) {
        if (null == authCode) {
            try {
                ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                        PackageManager.GET_META_DATA);
                Object obj = appInfo.metaData.get("AuthCode");

                if (obj != null) {
                    authCode = obj.toString();
                }
                if (!TextUtils.isEmpty(authCode)) {
                    return authCode;
                } else {
                    authCode = "";
                }
            } catch (Throwable e) {
                LoggerFactory.getTraceLogger().error("CustomRpcSignUtil", e);
                authCode = "";
            }
        }
        return authCode;
    }


    public static synchronized String signWithAvmp(String reqUrl) {
        try {
            // Passed into the sign call and read only when that call throws, as a little-endian
            // int for the log message.
            byte[] errorCode = new byte[4];//错误结果
            try {
                //首次调用初始化
                if (!initAvmp()) {
                    return null;
                }

                byte[] bytes = reqUrl.getBytes("UTF-8");

                // The returned bytes are decoded as UTF-8 and used as the signature. A null return
                // is logged and treated as a failure.
                byte[] buffer = (byte[])avmpInstance.invokeAVMP("sign", (new byte[0]).getClass(), 4, bytes, bytes.length, null, errorCode, 0);
                if (buffer != null) {
                    String result = new String(buffer, "UTF-8");
                    LoggerFactory.getTraceLogger().debug(TAG, "get vmp signature =" + result);
                    return result;//返回本地保护签名结果
                }
                LoggerFactory.getTraceLogger().warn(TAG, "avmp sign return null with no exception");
                return null;
            } catch (SecException e) {
                int innerCode = ByteBuffer.wrap(errorCode).order(ByteOrder.LITTLE_ENDIAN).getInt();
                LoggerFactory.getTraceLogger().error(TAG, "avmp sign normal failed with errorCode=" + e.getErrorCode() + " innerErrorCode=" + innerCode, e);
            }
        }catch (Throwable t)
        {
            // Catches anything else, including encoding or cast errors, so callers get null rather
            // than an exception.
            LoggerFactory.getTraceLogger().error(TAG, t);
        }
        return null;
    }


}
