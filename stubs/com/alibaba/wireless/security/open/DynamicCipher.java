// Part of the SecurityGuard stand-in (see SecurityGuardManager): dynamic (device-bound) encryption, AES under a
// random key made on first use and kept in the app's private preferences; text as Base64.
package com.alibaba.wireless.security.open;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.alibaba.wireless.security.open.dynamicdataencrypt.IDynamicDataEncryptComponent;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;

final class DynamicCipher implements IDynamicDataEncryptComponent {
    private final Context context;

    DynamicCipher(Context context) {
        this.context = context;
    }

    private synchronized byte[] deviceKey() {
        SharedPreferences sp = context.getSharedPreferences("securityguard_standin", Context.MODE_PRIVATE);
        String stored = sp.getString("device_key", null);
        if (stored == null) {
            byte[] key = new byte[16];
            new SecureRandom().nextBytes(key);
            stored = Base64.encodeToString(key, Base64.NO_WRAP);
            sp.edit().putString("device_key", stored).commit();
        }
        return Base64.decode(stored, Base64.NO_WRAP);
    }

    @Override
    public String dynamicEncryptDDp(String data) throws SecException {
        return Base64.encodeToString(StaticCipher.aes(Cipher.ENCRYPT_MODE, deviceKey(), data.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    @Override
    public String dynamicDecryptDDp(String data) throws SecException {
        return new String(StaticCipher.aes(Cipher.DECRYPT_MODE, deviceKey(), Base64.decode(data, Base64.NO_WRAP)), StandardCharsets.UTF_8);
    }

    @Override
    public String dynamicDecrypt(String data) throws SecException {
        return dynamicDecryptDDp(data);
    }
}
