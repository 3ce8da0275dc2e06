/*
 * Implements the security service by passing signing and every string or byte encryption and
 * decryption call straight to SecurityUtil, with no logic of its own. getApDid is the only method
 * with its own handling. It reads the device token's apdid from APSecuritySdk and returns "" when
 * that throws.
 */
package app.security.sign;

import com.alipay.apmobilesecuritysdk.face.APSecuritySdk;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.framework.MpaasClassInfo;

import transport.SecurityServiceBase;
import signmodel.SignRequest;
import signmodel.SignResult;

import env.AppContextHolder;

import security.SecurityUtil;

@MpaasClassInfo(BundleName = "android-phone-mobilesdk-netsdkextdepend", ExportJarName = "unknown", Level = "product", Product = ":android-phone-mobilesdk-netsdkextdepend")
public class SecurityManagerImpl extends SecurityServiceBase {

    @Override
    public SignResult signature(SignRequest signRequest) {
        return SecurityUtil.signature2(signRequest);
    }

    @Override
    public String encrypt(String source) throws IllegalAccessException {
        return SecurityUtil.encryptString(source);
    }

    @Override
    public String decrypt(String source) throws IllegalAccessException {
        return SecurityUtil.decryptString(source);
    }

    @Override
    public byte[] encrypt(byte[] source) throws IllegalAccessException {
        return SecurityUtil.encryptBytes(source);
    }

    @Override
    public byte[] decrypt(byte[] source) throws IllegalAccessException {
        return SecurityUtil.decryptBytes(source);
    }

    /**
     * The keyed overloads do not declare IllegalAccessException, unlike the string and keyless
     * byte variants.
     */
    @Override
    public byte[] encrypt(byte[] source, String key) {
        return SecurityUtil.encryptBytesWithKey(source, key);
    }

    @Override
    public byte[] decrypt(byte[] source, String key) {
        return SecurityUtil.decryptBytesWithKey(source, key);
    }

    @Override
    public String getApDid() {
        // Any Throwable is logged by its message only, without the stack trace, and the method
        // then returns "".
        try {
            APSecuritySdk securitySdk = APSecuritySdk.getInstance(AppContextHolder.getContext());
            return securitySdk.getTokenResult().apdid;
        } catch (Throwable e) {
            LoggerFactory.getTraceLogger().error("SecurityManager", "[getApDid] Exception: " + e.toString());
        }
        return "";
    }
}
