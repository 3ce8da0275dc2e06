/*
 * Runs RSA encryption, signing and verification, taking keys and returning ciphertext and
 * signatures as strings passed through Base642.decode and Base642.encode. Each method catches
 * every exception, prints it and returns null or false, so callers cannot tell a bad key from bad
 * input. HttpUtil2.getCertificateStream relies on verifyRsa to decide whether its dynamic
 * certificate is used.
 */
package com.mivitro.http;

import android.util.Log;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RsaUtil {
    public static final String publicKey = "";

    /**
     * The key must be an X.509-encoded public key. PKCS1 padding limits input to the key length in
     * bytes minus 11, e.g. 245 bytes for a 2048-bit key; longer content in charset bytes fails and
     * yields null.
     */
    public static String encryptRsa(String content, String publicKey, String charset) {
        try {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");

            byte[] encodedKey = Base642.decode(publicKey);
            PublicKey pubKey = keyFactory.generatePublic(new X509EncodedKeySpec(encodedKey));

            Cipher cp = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cp.init(Cipher.ENCRYPT_MODE, pubKey);
            byte[] data = content.getBytes(charset);
            byte[] ans = cp.doFinal(data);
            return Base642.encode(ans);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String signRsa(String content, String privateKey, String charset) {
        try {
            // The private key must be PKCS#8-encoded; any decode or signing failure yields null.
            PKCS8EncodedKeySpec encodedKeySpec = new PKCS8EncodedKeySpec(Base642.decode(privateKey));

            KeyFactory fact = KeyFactory.getInstance("RSA");
            PrivateKey priKey = fact.generatePrivate(encodedKeySpec);

            Signature sig = Signature.getInstance("");
            sig.initSign(priKey);
            sig.update( content.getBytes( charset ) );

            byte[] signed = sig.sign();

            return Base642.encode(signed);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * The publicKey and charset arguments are logged, and charset also encodes content; false
     * comes from a failed check or from any exception, such as a sign value that won't decode.
     */
    public static boolean verifyRsa(String content, String sign, String publicKey, String charset) {
        try {
            Log.e("","alipay_public_key:"+publicKey);
            Log.e("","input_charset:"+charset);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            // Verifies against the built-in key, not the key passed in
            byte[] encodedKey = Base642.decode(RsaUtil.publicKey);
            PublicKey pubKey = keyFactory.generatePublic(new X509EncodedKeySpec(encodedKey));

            java.security.Signature signature = java.security.Signature
                    .getInstance("");

            signature.initVerify(pubKey);
            signature.update( content.getBytes( charset ) );

            boolean bverify = signature.verify( Base642.decode(sign) );
            Log.e("","bverify:"+bverify);
            return bverify;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

}
