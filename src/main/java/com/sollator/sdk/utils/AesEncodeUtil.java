package com.sollator.sdk.utils;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import helper.AccountHelper;

/**
 * Decrypts the device commands the server sends (clData, keys): Base64 of AES/ECB/PKCS5, keyed by the app secret
 * set through SDKUtils.setAppSecret. Gives "" when it can't decrypt.
 */
public class AesEncodeUtil {

    public static String decrypt(String data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(AccountHelper.appSecret.getBytes(StandardCharsets.UTF_8), "AES"));
            byte[] plain = cipher.doFinal(android.util.Base64.decode(data, android.util.Base64.NO_WRAP));
            return new String(plain, StandardCharsets.UTF_8);
        } catch (Exception e) {
            LogUtils.e("decrypt: " + e);
            return "";
        }
    }
}
