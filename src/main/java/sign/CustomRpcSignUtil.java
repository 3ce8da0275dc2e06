/*
 * Produces request signatures through a security component's AVMP instance. initAvmp creates
 * avmpComponent and avmpInstance on first use, with the auth code that getAuthCode reads from the
 * "AuthCode" application meta-data and caches in a static field. avmpSign calls initAvmp, invokes
 * the instance's "sign" on the content's UTF-8 bytes and decodes the returned bytes as UTF-8.
 * avmpSign and initAvmp are synchronized on the class, so concurrent callers cannot create two
 * instances at once. avmpSign catches every Throwable, logs it and returns null, and initAvmp
 * reports failures as false.
 */
package sign;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.alibaba.wireless.security.open.SecException;
import com.alibaba.wireless.security.open.SecurityGuardManager;
import com.alibaba.wireless.security.open.avmp.IAVMPGenericComponent;
import com.alipay.mobile.common.logging.api.LoggerFactory;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import env.AppContextHolder;

/**
 * 调用安全组件获取签名
 * 
 */

public final class CustomRpcSignUtil {

    /**
     * vmp组件实例
     */
    public static IAVMPGenericComponent avmpComponent = null;

    /**
     * vmp加密实例
     */
    public static IAVMPGenericComponent.IAVMPGenericInstance avmpInstance = null;

    /**
     * 该应用的authcode
     */
    public static String authCode = null;

    /**
     * 从application的meta-data里面获取authcode
     */
    public static String getAuthCode(Context context){
        // A missing or empty value, or any failure while reading, caches an empty string, so once
        // authCode is non-null later calls skip the lookup.
        if (authCode == null) {
            try {
                String name  = context.getPackageName();
                ApplicationInfo app = context.getPackageManager().getApplicationInfo(name, PackageManager.GET_META_DATA);
                // When the application has no meta-data bundle, metaData is null; the resulting
                // exception is caught below and also caches an empty string.
                Object appsecObj = app.metaData.get("AuthCode");
                String authCodeStr = (appsecObj != null ? appsecObj.toString() : null);
                if (!TextUtils.isEmpty(authCodeStr)){
                    authCode = authCodeStr;
                } else {
                    authCode = "";
                }
            } catch (Throwable t) {
                LoggerFactory.getTraceLogger().error("CustomRpcSignUtil",t);
                authCode = "";
            }
        }

        return authCode;
    }
    
    /**
     * Signs the content with the AVMP instance.
     *
     * @param content content to sign
     * @return the signature, or null on failure
     */
    public static synchronized String avmpSign(String content) {
        String beforeSignParams;
        // receives the inner error code as a little-endian int
        byte[] errorCodeByte = new byte[4];
        try {
            if (!initAvmp()) {
                return null;
            }
            beforeSignParams = content;
            byte[] avmpsignature_params = beforeSignParams.getBytes("UTF-8");
            byte[] plaintext = null;

            // byte[].class is requested as the return type, so a non-null result is cast to byte[]
            // below; errorCodeByte is passed in so that a failing call can fill in its inner code.
            Object ret = avmpInstance
                    .invokeAVMP("sign", new byte[0].getClass(), new Object[]{4,
                            avmpsignature_params, avmpsignature_params.length, plaintext, errorCodeByte, 0});
            if (ret != null) {
                String signature = new String((byte[]) ret, "UTF-8");
                LoggerFactory.getTraceLogger().debug("CustomRpcSignUtil", "get vmp signature =" + signature);
                return signature;
            } else {
                LoggerFactory.getTraceLogger().warn("CustomRpcSignUtil", "avmp sign return null with no exception");
            }
        } catch (SecException e) {
            // Reads the four bytes the call may have written as a little-endian int; for example,
            // bytes 0x01 0x02 0x00 0x00 give 513.
            int errorCode = ByteBuffer.wrap(errorCodeByte).order(ByteOrder.LITTLE_ENDIAN).getInt();
            LoggerFactory.getTraceLogger().error("CustomRpcSignUtil",
                    "avmp sign normal failed with errorCode=" + e.getErrorCode() + " innerErrorCode=" + errorCode, e);
        } catch (Throwable t) {
            LoggerFactory.getTraceLogger().error("CustomRpcSignUtil", t);
        }
        // Reached when the result was null or any exception was caught.
        return null;
    }

    /**
     * init avmp component
     * @return true if initializing avmp succeeded now or before, otherwise false
     */
    public static synchronized boolean initAvmp() {
        try {
            // A created instance is reused; when creation throws, avmpInstance stays null and the
            // next call tries again.
            if (avmpInstance != null) {
                LoggerFactory.getTraceLogger().debug("CustomRpcSignUtil", "AVMP instance has been initialized");
                return true;
            }
            avmpComponent = (IAVMPGenericComponent) SecurityGuardManager.getInstance(AppContextHolder.getContext())
                    .getInterface(IAVMPGenericComponent.class);
            String authcode = getAuthCode(AppContextHolder.getContext());
            // The auth code may be an empty string when the meta-data lacks it, and it is passed
            // on unchanged.
            avmpInstance = avmpComponent.createAVMPInstance(authcode, "sgcipher");
            return true;
        } catch (SecException e) {
            LoggerFactory.getTraceLogger().error("CustomRpcSignUtil", "init failed with SecException errorCode=" + e.getErrorCode(), e);
            return false;
        } catch (Exception t) {
            LoggerFactory.getTraceLogger().error("CustomRpcSignUtil", "init avmp failed with unknown exception: " + t.toString(), t);
            return false;
        }
    }
}
