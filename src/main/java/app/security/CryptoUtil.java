/*
 * Wraps SecurityEncryptor for one-call use. The Context methods wrap the context and hand off to
 * the string helpers. Every helper builds a new SecurityEncryptor for its one operation, so no
 * encryptor is kept between calls.
 */
package app.security;

import android.content.Context;
import android.content.ContextWrapper;

/**
 * Local encryption through the SecurityGuard encryptor: strings and bytes with the device-bound (dynamic) key, or
 * with a given key (static).
 */
public final class CryptoUtil {
    private CryptoUtil() {
    }

    /**
     * The helpers below take a ContextWrapper, so a plain Context is wrapped here instead of cast.
     */
    public static String encrypt(Context context, String plaintext) {
        return encryptString(new ContextWrapper(context), plaintext);
    }

    public static String decrypt(Context context, String ciphertext) {
        return decryptString(new ContextWrapper(context), ciphertext);
    }

    public static String encryptString(ContextWrapper context, String plaintext) {
        return new SecurityEncryptor(context).dynamicEncryptString(plaintext);
    }

    public static String decryptString(ContextWrapper context, String ciphertext) {
        return new SecurityEncryptor(context).dynamicDecryptString(ciphertext);
    }

    public static byte[] encryptBytes(ContextWrapper context, byte[] plaintext) {
        return new SecurityEncryptor(context).dynamicEncryptBytes(plaintext);
    }

    public static byte[] decryptBytes(ContextWrapper context, byte[] ciphertext) {
        return new SecurityEncryptor(context).dynamicDecryptBytes(ciphertext);
    }

    public static byte[] encryptBytesWithKey(ContextWrapper context, byte[] plaintext, String key) {
        // The key string becomes bytes in the platform default charset, which is UTF-8 on Android.
        // Decrypting needs the same string, and a null key is passed on as null.
        return new SecurityEncryptor(context).staticEncryptBytesWithKey(plaintext, key == null ? null : key.getBytes());
    }

    public static byte[] decryptBytesWithKey(ContextWrapper context, byte[] ciphertext, String key) {
        return new SecurityEncryptor(context).staticDecryptBytesWithKey(ciphertext, key == null ? null : key.getBytes());
    }
}
