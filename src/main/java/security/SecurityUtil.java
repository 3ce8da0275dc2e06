/*
 * A static facade over the MpaasSecurityManager singleton. Each helper fetches it through
 * getSecurityManager and passes its arguments on unchanged, so mode selection, exceptions and
 * return values are those of the manager. Only getAuthCode adds handling, turning any Throwable
 * into an empty string.
 */
package security;

import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.mpaas.security.android.api.SecurityManager;

import signmodel.SignRequest;
import signmodel.SignResult;

/**
 * 安全工具包
 */
public class SecurityUtil {

    public static final String TAG = "[MpaasSecurityUtil]";

    /**
     * 解密字符串
     *
     * @param ciphertext ciphertext
     * @return String
     */
    public static final String decryptString(String ciphertext) throws IllegalAccessException {
        return getSecurityManager().decrypt(ciphertext);
    }

    /**
     * 解密 bytes
     *
     * @param bytes ciphertext
     * @return plaintext
     */
    public static final byte[] decryptBytes(byte[] bytes) throws IllegalAccessException {
        return getSecurityManager().decrypt(bytes);
    }

    /**
     * 解密 bytes
     *
     * @param bytes ciphertext
     * @return plaintext
     */
    public static final byte[] decryptBytesWithKey(byte[] bytes, String encoding) {
        // Uses the supplied key string directly, without consulting the security mode.
        return getSecurityManager().decrypt(bytes, encoding);
    }

    public static final byte[] dynamicDecrypt2(byte[] decrypte) {
        // With MpaasSecurityManager as the backing manager, this returns an empty array whatever
        // the input.
        return getSecurityManager().dynamicDecrypt(decrypte);
    }

    public static final byte[] dynamicEncrypt2(byte[] encrypte) {
        // Likewise returns an empty array from MpaasSecurityManager.
        return getSecurityManager().dynamicEncrypt(encrypte);
    }

    /**
     * 加密字符串
     */
    public static final String encryptString(String plaintext) throws IllegalAccessException {
        // Throws IllegalAccessException when the detected mode is client signing.
        return getSecurityManager().encrypt(plaintext);
    }


    /**
     * 加密 bytes
     */
    public static final byte[] encryptBytes(byte[] bytes) throws IllegalAccessException {
        return getSecurityManager().encrypt(bytes);
    }

    /**
     * 加密 bytes
     */
    public static final byte[] encryptBytesWithKey(byte[] bytes, String encoding) {
        return getSecurityManager().encrypt(bytes, encoding);

    }


    /**
     * 获取设备的 DID 信息
     */
    public static final String getDeviceDid() {
        return getSecurityManager().getApDid();
    }

    public static final String getAuthCode(SignRequest signRequest) {
        try {
            // MpaasSecurityManager returns null here, so null reaches the caller; "" is returned
            // only when the call throws.
            return getSecurityManager().getAuthCodeForSecurityGuard(signRequest);
        } catch (Throwable t) {
            LoggerFactory.getTraceLogger().warn("", "" + t.toString());
        }
        return "";
    }

    public static final SecurityManager getSecurityManager() {
        // Creates the singleton lazily on first use.
        return MpaasSecurityManager.getInstance();
    }


    /**
     * 签名接口
     *
     * @return 签名结果信息
     */
    public static final SignResult signature2(SignRequest request) {
        // Signing failures do not throw here, because the manager converts exceptions into failed
        // SignResult objects.
        return getSecurityManager().signature(request);
    }

    /**
     * 签名接口
     */
    public static SignResult signatureExt2(SignRequest request) {
        // The backing manager returns null for this call.
        return getSecurityManager().signatureExt(request);
    }

}
