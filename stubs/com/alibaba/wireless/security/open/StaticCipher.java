// Part of the SecurityGuard stand-in (see SecurityGuardManager): static encryption with the given key,
// AES/CBC/PKCS5 under the key's SHA-256 (first 16 bytes), a random IV in front; strings as Base64.
package com.alibaba.wireless.security.open;

import android.util.Base64;

import com.alibaba.wireless.security.open.staticdataencrypt.IStaticDataEncryptComponent;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class StaticCipher implements IStaticDataEncryptComponent {

    static byte[] aes(int mode, byte[] key, byte[] data) throws SecException {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            if (mode == Cipher.ENCRYPT_MODE) {
                byte[] iv = new byte[16];
                new SecureRandom().nextBytes(iv);
                cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
                byte[] body = cipher.doFinal(data);
                byte[] out = Arrays.copyOf(iv, 16 + body.length);
                System.arraycopy(body, 0, out, 16, body.length);
                return out;
            }
            if (data.length < 16) {
                throw new SecException("ciphertext too short", 1202);
            }
            cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(data, 0, 16));
            return cipher.doFinal(data, 16, data.length - 16);
        } catch (SecException e) {
            throw e;
        } catch (Exception e) {
            throw new SecException(e.toString(), 1202);
        }
    }

    private static byte[] keyOf(String key) throws SecException {
        if (key == null) {
            throw new SecException("no key", 1202);
        }
        try {
            return Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8)), 16);
        } catch (Exception e) {
            throw new SecException(e.toString(), 1202);
        }
    }

    @Override
    public String staticSafeEncrypt(int algorithm, String key, String data, String authCode) throws SecException {
        return Base64.encodeToString(aes(Cipher.ENCRYPT_MODE, keyOf(key), data.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    @Override
    public String staticSafeDecrypt(int algorithm, String key, String data, String authCode) throws SecException {
        return new String(aes(Cipher.DECRYPT_MODE, keyOf(key), Base64.decode(data, Base64.NO_WRAP)), StandardCharsets.UTF_8);
    }

    @Override
    public byte[] staticBinarySafeEncrypt(int algorithm, String key, byte[] data, String authCode) throws SecException {
        return aes(Cipher.ENCRYPT_MODE, keyOf(key), data);
    }

    @Override
    public byte[] staticBinarySafeDecrypt(int algorithm, String key, byte[] data, String authCode) throws SecException {
        return aes(Cipher.DECRYPT_MODE, keyOf(key), data);
    }
}
