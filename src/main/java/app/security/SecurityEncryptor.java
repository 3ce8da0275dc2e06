package app.security;

import android.content.ContextWrapper;
import android.text.TextUtils;

import com.alibaba.wireless.security.open.SecException;
import com.alibaba.wireless.security.open.SecurityGuardManager;
import com.alibaba.wireless.security.open.dynamicdataencrypt.IDynamicDataEncryptComponent;
import com.alibaba.wireless.security.open.staticdataencrypt.IStaticDataEncryptComponent;
import com.alibaba.wireless.security.open.staticdatastore.IStaticDataStoreComponent;
import com.alipay.mobile.common.logging.api.LoggerFactory;

import security.util.SecurityGuardRecovery;

/**
 * Implements an encryptor for strings and buffers using the SecurityGuard SDK.
 */
public final class SecurityEncryptor {
    /**
     * Shared by every instance and filled lazily, but only by staticEncryptString and
     * staticDecryptString. The other static-mode methods fetch fresh components on each call.
     * Volatile makes an assigned reference visible to other threads. Two first calls running
     * together may each fetch and assign, and the later write wins.
     */
    public static volatile IStaticDataStoreComponent dataStoreComponent;
    public static volatile IStaticDataEncryptComponent dataEncryptComponent;

    /**
     * Every SDK lookup goes through SecurityGuardManager.getInstance with this context, so it must
     * be set before any method is called.
     */
    public ContextWrapper context;

    /**
     * Construct a new {@link SecurityEncryptor} for the specified context.
     *
     * @param context Caller's context to use.
     */
    public SecurityEncryptor(ContextWrapper context) {
        this.context = context;
    }

    /**
     * Encrypts the specified string using the dynamic-key encryption mode.  The result is
     * prefixed with "0000_".
     *
     * @param op String to operate on.
     * @return Encrypted (serialised) string, or null if an error occurred.
     */
    public final String dynamicEncryptString(String op) {
        // Null or empty input returns null without touching the SDK. The same guard opens every
        // method in this class.
        if (op == null || op.length() <= 0) {
            return null;
        }

        try {
            IDynamicDataEncryptComponent encryptComponent = SecurityGuardManager.getInstance(
                    this.context).getDynamicDataEncryptComp();
            if (encryptComponent != null) {
                String cryptedStr = encryptComponent.dynamicEncryptDDp(op);
                // An empty ciphertext yields null rather than a bare "0000_" prefix.
                if (TextUtils.isEmpty(cryptedStr)) {
                    return null;
                }
                // The "0000_" prefix marks DDp output. dynamicDecryptString and
                // dynamicDecryptBytes test for it to choose dynamicDecryptDDp over dynamicDecrypt.
                return "0000_" + String.valueOf(cryptedStr);
            }
        } catch (SecException ex) {
            // Only SecException is caught and turned into a null result, so any runtime exception
            // from the SDK reaches the caller. The dynamic-mode methods also write to the trace
            // logger, while the static ones only report.
            SecurityGuardRecovery.getInstance().onSecException(this.context, ex);
            LoggerFactory.getTraceLogger().error("TaobaoSecurityEncryptor", "dynamicEncrypt string", ex);
        }

        return null;
    }

    /**
     * Encrypts the specified string using the static-key encryption mode.
     *
     * @param op      String to operate on.
     * @param keySpec KeySpec giving the key bytes, or else the index of the app key to use;
     *                null yields null.
     * @return Encrypted (serialised) string, or null if an error occurred.
     */
    public final String staticEncryptString(String op, KeySpec keySpec) {
        if (op == null || op.length() <= 0) {
            return null;
        }

        if (keySpec == null) {
            return null;
        }

        try {
            // Caches the store component in the shared static field, where later calls on any
            // instance reuse it.
            if (dataStoreComponent == null) {
                dataStoreComponent = SecurityGuardManager.getInstance(this.context).getStaticDataStoreComp();
            }
            if (dataStoreComponent != null) {
                // keyBytes wins over keyIndex, and a negative index is clamped to 0, so keyIndex
                // -3 reads the same app key as keyIndex 0. The bytes become a String through the
                // platform default charset, which is UTF-8 on Android.
                String c = (keySpec.keyBytes != null) ? new String(keySpec.keyBytes) :
                        dataStoreComponent.getAppKeyByIndex((keySpec.keyIndex < 0) ? 0 : keySpec.keyIndex, "");
                // A null app key ends the call with null before the encrypt component is fetched.
                if (c != null) {
                    if (dataEncryptComponent == null) {
                        dataEncryptComponent = SecurityGuardManager.getInstance(this.context).getStaticDataEncryptComp();
                    }
                    if (dataEncryptComponent != null) {
                        // The SDK result is returned as is, so a null from staticSafeEncrypt
                        // reaches the caller as null. staticDecryptString passes the same 16 and
                        // the same key choice, so a string encrypted here can be decrypted there.
                        String encryptedData = dataEncryptComponent.staticSafeEncrypt(16, c, op, "");
                        return encryptedData;
                    }
                }
            }
        } catch (SecException ex) {
            SecurityGuardRecovery.getInstance().onSecException(this.context, ex);
        }

        return null;
    }

    /**
     * Encrypts the specified string using the static-key encryption mode with the given key.
     *
     * @param op        String to operate on.
     * @param encodeKey Key to use for the encoding.
     * @return Encrypted (serialised) string, or null if an error occurred.
     */
    public final String staticEncryptStringWithKey(String op, String encodeKey) {
        if (op == null || op.length() <= 0) {
            return null;
        }

        if (encodeKey == null || encodeKey.length() <= 0) {
            return null;
        }

        try {
            IStaticDataEncryptComponent encryptComponent = SecurityGuardManager.getInstance(
                    this.context).getStaticDataEncryptComp();

            if (encryptComponent != null) {
                // The string is encoded with the default charset before encryption, and the result
                // is decoded with it below. staticDecryptStringWithKey performs the matching steps
                // in reverse.
                byte[] d = encryptComponent.
                        staticBinarySafeEncrypt(16, encodeKey, op.getBytes(), "");
                if (d != null) {
                    return new String(d);
                }
            }
        } catch (SecException ex) {
            SecurityGuardRecovery.getInstance().onSecException(this.context, ex);
        }

        return null;
    }

    /**
     * Encrypts the specified buffer using the dynamic-key encryption mode.  The result is
     * prefixed with "0000_".
     *
     * @param data Buffer to operate on.
     * @return Encrypted (serialised) buffer, or null if an error occurred.
     */
    public final byte[] dynamicEncryptBytes(byte[] data) {
        if (data == null || data.length <= 0) {
            return null;
        }

        try {
            IDynamicDataEncryptComponent encryptComponent = SecurityGuardManager.getInstance(
                    this.context).getDynamicDataEncryptComp();
            if (encryptComponent != null) {
                // The buffer is decoded to a String with the default charset because
                // dynamicEncryptDDp takes a String. dynamicDecryptBytes re-encodes the plaintext
                // with getBytes.
                String cryptedStr = encryptComponent.dynamicEncryptDDp(new String(data));
                if (cryptedStr != null && cryptedStr.length() > 0) {
                    // This uses the same prefix as dynamicEncryptString, so either dynamic decrypt
                    // method accepts the output of either dynamic encrypt method once converted
                    // between String and bytes.
                    return ("0000_" + String.valueOf(cryptedStr)).getBytes();
                }
            }
        } catch (SecException ex) {
            SecurityGuardRecovery.getInstance().onSecException(this.context, ex);
            LoggerFactory.getTraceLogger().error("TaobaoSecurityEncryptor", "dynamicEncrypt byte[]", ex);
        }

        return null;
    }

    /**
     * Encrypts the specified buffer using the static-key encryption mode.
     *
     * @param data    Buffer to operate on.
     * @param keySpec KeySpec giving the key bytes, or else the index of the app key to use;
     *                null yields null.
     * @return Encrypted (serialised) buffer, or null if an error occurred.
     */
    public final byte[] staticEncryptBytes(byte[] data, KeySpec keySpec) {
        if (data == null || data.length <= 0) {
            return null;
        }

        if (keySpec == null) {
            return null;
        }

        try {
            // Unlike staticEncryptString, this fetches both components on every call and leaves
            // the shared static fields untouched.
            IStaticDataStoreComponent storeComponent = SecurityGuardManager.getInstance(
                    this.context).getStaticDataStoreComp();
            if (storeComponent != null) {
                String c = (keySpec.keyBytes != null) ? new String(keySpec.keyBytes) :
                        storeComponent.getAppKeyByIndex((keySpec.keyIndex < 0) ? 0 : keySpec.keyIndex, "");
                if (c != null) {
                    IStaticDataEncryptComponent encryptComponent = SecurityGuardManager.getInstance(this.context).getStaticDataEncryptComp();
                    if (encryptComponent != null) {
                        byte[] encryptedData = encryptComponent.
                                staticBinarySafeEncrypt(16, c, data, "");

                        return encryptedData;
                    }
                }
            }
        } catch (SecException ex) {
            SecurityGuardRecovery.getInstance().onSecException(this.context, ex);
        }

        return null;
    }

    /**
     * Encrypts the specified buffer using the static-key encryption mode with the given key.
     *
     * @param data      Buffer to operate on.
     * @param encodeKey Key to use for the encoding.
     * @return Encrypted (serialised) buffer, or null if an error occurred.
     */
    public final byte[] staticEncryptBytesWithKey(byte[] data, byte[] encodeKey) {
        if (data == null || data.length <= 0) {
            return null;
        }

        if (encodeKey == null || encodeKey.length <= 0) {
            return null;
        }

        try {
            IStaticDataEncryptComponent encryptComponent = SecurityGuardManager.getInstance(
                    this.context).getStaticDataEncryptComp();
            if (encryptComponent != null) {
                byte[] d = encryptComponent.
                        staticBinarySafeEncrypt(16, new String(encodeKey), data, "");

                return d;
            }
        } catch (SecException ex) {
            SecurityGuardRecovery.getInstance().onSecException(this.context, ex);
        }

        return null;
    }

    /**
     * Decrypts the supplied string using the dynamic-key encryption mode.  Strings prefixed
     * with "0000_" are decrypted with the DDp variant, others with the plain one.
     *
     * @param data String to operate on.
     * @return Original (unencrypted) string, or null if an error occurred.
     */
    public final String dynamicDecryptString(String data) {
        if (data == null || data.length() <= 0) {
            return null;
        }

        try {
            IDynamicDataEncryptComponent encryptComponent = SecurityGuardManager.getInstance(
                    this.context).getDynamicDataEncryptComp();
            if (encryptComponent != null) {
                // Input without the prefix is passed whole to dynamicDecrypt.
                if (data.startsWith("0000_")) {
                    return encryptComponent.dynamicDecryptDDp(data.replace("0000_", ""));
                } else {
                    return encryptComponent.dynamicDecrypt(data);
                }
            }
        } catch (SecException ex) {
            SecurityGuardRecovery.getInstance().onSecException(this.context, ex);
            LoggerFactory.getTraceLogger().error("TaobaoSecurityEncryptor", "dynamicDecrypt string", ex);
        }

        return null;
    }

    /**
     * Decrypts the specified string using the static-key encryption mode.
     *
     * @param data    String to operate on.
     * @param keySpec KeySpec giving the key bytes, or else the index of the app key to use;
     *                null yields null.
     * @return Unencrypted string, or null if an error occurred.
     */
    public final String staticDecryptString(String data, KeySpec keySpec) {
        if (data == null || data.length() <= 0) {
            return null;
        }

        if (keySpec == null) {
            return null;
        }

        try {
            // One manager lookup serves both lazy fetches below.
            SecurityGuardManager sgManager = SecurityGuardManager.getInstance(this.context);
            if (dataStoreComponent == null) {
                dataStoreComponent = sgManager.getStaticDataStoreComp();
            }
            if (dataStoreComponent != null) {
                String c = (keySpec.keyBytes != null) ? new String(keySpec.keyBytes) :
                        dataStoreComponent.getAppKeyByIndex((keySpec.keyIndex < 0) ? 0 : keySpec.keyIndex, "");
                if (c != null) {
                    if (dataEncryptComponent == null) {
                        dataEncryptComponent = sgManager.getStaticDataEncryptComp();
                    }
                    if (dataEncryptComponent != null) {
                        String decryptedData = dataEncryptComponent.
                                staticSafeDecrypt(16, c, data, "");

                        return decryptedData;
                    }
                }
            }
        } catch (SecException ex) {
            SecurityGuardRecovery.getInstance().onSecException(this.context, ex);
        }

        return null;
    }

    /**
     * Decrypts the specified string using the static-key encryption mode with the given key.
     *
     * @param data      String to operate on.
     * @param decodeKey Key to use for the decoding.
     * @return Original (unencrypted) string, or null if an error occurred.
     */
    public final String staticDecryptStringWithKey(String data, String decodeKey) {
        if (data == null || data.length() <= 0) {
            return null;
        }

        if (decodeKey == null || decodeKey.length() <= 0) {
            return null;
        }

        try {
            IStaticDataEncryptComponent encryptComponent = SecurityGuardManager.getInstance(
                    this.context).getStaticDataEncryptComp();
            if (encryptComponent != null) {
                byte[] d = encryptComponent.
                        staticBinarySafeDecrypt(16, decodeKey, data.getBytes(), "");
                if (d != null) {
                    String str = new String(d);
                    return str;
                }
            }
        } catch (SecException ex) {
            SecurityGuardRecovery.getInstance().onSecException(this.context, ex);
        }

        return null;
    }

    /**
     * Decrypts the supplied buffer using the dynamic-key encryption mode.  Buffers prefixed
     * with "0000_" are decrypted with the DDp variant, others with the plain one.
     *
     * @param data Buffer to operate on.
     * @return Original (unencrypted) buffer, or null if an error occurred.
     */
    public final byte[] dynamicDecryptBytes(byte[] data) {
        if (data == null || data.length <= 0) {
            return null;
        }

        try {
            IDynamicDataEncryptComponent encryptComponent = SecurityGuardManager.getInstance(
                    this.context).getDynamicDataEncryptComp();
            if (encryptComponent != null) {
                // This is the same prefix test as dynamicDecryptString, applied after decoding the
                // buffer with the default charset.
                String redata = new String(data);
                String original;
                if (redata.startsWith("0000_")) {
                    original = encryptComponent.dynamicDecryptDDp(redata.replace("0000_", ""));
                } else {
                    original = encryptComponent.dynamicDecrypt(redata);
                }
                // An empty plaintext is returned as null, which the caller cannot tell apart from
                // a failure.
                if (original != null && original.length() > 0) {
                    return original.getBytes();
                }
            }
        } catch (SecException ex) {
            SecurityGuardRecovery.getInstance().onSecException(this.context, ex);
            LoggerFactory.getTraceLogger().error("TaobaoSecurityEncryptor", "dynamicDecrypt byte[]", ex);
        }

        return null;
    }

    /**
     * Decrypts the specified buffer using the static-key encryption mode.
     *
     * @param data    Buffer to operate on.
     * @param keySpec KeySpec giving the key bytes, or else the index of the app key to use;
     *                null yields null.
     * @return Decrypted buffer, or null if an error occurred.
     */
    public final byte[] staticDecryptBytes(byte[] data, KeySpec keySpec) {
        if (data == null || data.length <= 0) {
            return null;
        }

        if (keySpec == null) {
            return null;
        }

        try {
            IStaticDataStoreComponent storeComponent = SecurityGuardManager.getInstance(
                    this.context).getStaticDataStoreComp();
            if (storeComponent != null) {
                // This uses the same key choice as staticEncryptBytes: keyBytes first, otherwise
                // the app key at max(keyIndex, 0).
                String c = (keySpec.keyBytes != null) ? new String(keySpec.keyBytes) :
                        storeComponent.getAppKeyByIndex((keySpec.keyIndex < 0) ? 0 : keySpec.keyIndex, "");
                if (c != null) {
                    IStaticDataEncryptComponent encryptComponent = SecurityGuardManager.getInstance(this.context).getStaticDataEncryptComp();
                    if (encryptComponent != null) {
                        byte[] original = encryptComponent.
                                staticBinarySafeDecrypt(16, c, data, "");

                        return original;
                    }
                }
            }
        } catch (SecException ex) {
            SecurityGuardRecovery.getInstance().onSecException(this.context, ex);
        }

        return null;
    }

    /**
     * Decrypts the specified buffer using the static-key encryption mode with the given key.
     *
     * @param data      Buffer to operate on.
     * @param decodeKey Key to use for the decoding.
     * @return Decrypted buffer, or null if an error occurred.
     */
    public final byte[] staticDecryptBytesWithKey(byte[] data, byte[] decodeKey) {
        if (data == null || data.length <= 0) {
            return null;
        }

        if (decodeKey == null || decodeKey.length <= 0) {
            return null;
        }

        try {
            IStaticDataEncryptComponent encryptComponent = SecurityGuardManager.getInstance(
                    this.context).getStaticDataEncryptComp();
            if (encryptComponent != null) {
                byte[] d = encryptComponent.
                        staticBinarySafeDecrypt(16, new String(decodeKey), data, "");

                return d;
            }
        } catch (SecException ex) {
            SecurityGuardRecovery.getInstance().onSecException(this.context, ex);
        }

        return null;
    }

}
