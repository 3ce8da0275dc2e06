// Stand-in for the mPaaS transport core's request signer (SignEncryptor): signContent signs data with the secret,
// HMAC-SHA256 as lower-case hex.
package com.alipay.mobile.common.transport.utils;

import android.content.Context;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class SignEncryptor {
    private SignEncryptor() {}

    public static final class Result {
        public final String signature;

        Result(String signature) {
            this.signature = signature;
        }
    }

    public static Result signContent(Context context, String secret, boolean isSecret, String data, boolean unused) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder sb = new StringBuilder();
            for (byte b : mac.doFinal(data.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return new Result(sb.toString());
        } catch (Exception e) {
            return new Result(null);
        }
    }
}
