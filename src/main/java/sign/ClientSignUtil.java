package sign;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.alipay.mobile.common.logging.api.LoggerFactory;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import signmodel.SignRequest;
import signmodel.SignResult;

import org.bouncycastle.crypto.digests.SM3Digest;

import env.AppContextHolder;

/**
 * Utility class for client signature
 * 
 */

public final class ClientSignUtil {

    /**
     * Uppercase conversion byte[] to char[] array mapping
     */
    public static final char[] DIGITS_UPPER = {'0', '1', '2', '3', '4', '5', '6',
            '7', '8', '9', 'A', 'B', 'C', 'D',
            'E', 'F'};

    /**
     * UTF-8
     */
    public static final String CHARSET_UTF8 = "UTF-8";

    /**
     * An empty immutable {@code char} array.
     */
    public static final char[] EMPTY_CHARS = {};

    /**
     * Reads the "mpaas_appsec" meta-data value of the application.
     * @param cxt context
     * @return the app secret, or an empty string when it is missing
     */
    public static String getAppKeyFromMetaData(Context cxt){
        String ret = "";
        try {
            String name = cxt.getPackageName();
            ApplicationInfo app = cxt.getPackageManager().getApplicationInfo(name, PackageManager.GET_META_DATA);
            Object appsecObj = app.metaData.get("mpaas_appsec");
            String appSec = (appsecObj != null ? appsecObj.toString() : null);
            if (!TextUtils.isEmpty(appSec)){
                ret = appSec;
                LoggerFactory.getTraceLogger().info("ClientSignUtil","getAppKeyFromMetaData. appsec=[***]");
            }
        } catch (Throwable t) {
            LoggerFactory.getTraceLogger().warn("ClientSignUtil","getAppKeyFromMetaData get appsec fail",t);
        }
        return ret;
    }

    /**
     * sm3 digest with hex string output
     * @param src input string
     * @return hex string
     */
    @TargetApi(19)
    public static String sm3Hex(String src) {
        String ret;
        byte[] srcData = src.getBytes(StandardCharsets.UTF_8);
        SM3Digest sm3 = new SM3Digest();
        sm3.update(srcData, 0, srcData.length);
        byte[] md = new byte[sm3.getDigestSize()];
        sm3.doFinal(md, 0);
        ret = bytesToHexString(md);
        return ret;
    }

    /**
     * hmac sha256 digest with hex string output
     * @param data input string
     * @param key input key
     * @return hex string
     * @throws InvalidKeyException
     * @throws NoSuchAlgorithmException
     */
    @TargetApi(19)
    public static String hmacSha256Hex(String data, String key) throws InvalidKeyException, NoSuchAlgorithmException {
        final String keyType = "hmacsha256";
        Mac mac = Mac.getInstance(keyType);
        SecretKeySpec secretKeySpec = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), keyType);
        mac.init(secretKeySpec);
        byte[] digest = mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            sb.append(Integer.toHexString((b & 0xFF) | 0x100).substring(1, 3));
        }

        return sb.toString().toLowerCase();
    }

    /**
     * Converts an array of bytes into a {@code String} representing the hexadecimal values of each byte in order.
     * The returned String will be double the length of the passed array, as it takes two characters to represent any
     * given byte.
     *
     * @param data a byte[] to convert to Hex characters
     * @return A {@code String} containing hexadecimal characters
     */
    public static String bytesToHexString(byte[] data) {
        return new String(toHexChars(data));
    }

    /**
     * Returns the hexdecimal characters used to represent the given byte[].
     *
     * @param bytes data
     * @return hex chars
     */
    public static char[] toHexChars(byte[] bytes) {
        return encodeHex(bytes);
    }

    /**
     * Gets a {@link MessageDigest} for sha256.
     *
     * @return An initialized {@link MessageDigest}.
     * @throws IllegalArgumentException when a {@link NoSuchAlgorithmException} is caught
     */
    public static MessageDigest sha256Digest() {
        return getMessageDigest("SHA-256");
    }

    /**
     * sign with different signType
     * @param req sign request
     * @return SignResult
     */
    public static SignResult sign(SignRequest req) {
        if (TextUtils.isEmpty(req.key)) {
            req.key = getAppKeyFromMetaData(AppContextHolder.getContext());
        }
        if (TextUtils.isEmpty(req.key)) {
            SignResult result = new SignResult();
            result.setErrorCode("7014.4");
            result.setSuccess(false);
            return result;
        }

        // 3: hmac-sha256, 4: sha256, 5: sm3, anything else: default digest
        switch (req.signType) {
            case 3:
                return signHmac(req);
            case 4:
                return signSha256(req);
            case 5:
                return signSm3(req);
            default:
                break;
        }

        return signDefault(req);
    }

    /**
     * hmac sha256 signature with hex string output
     * @param req sign request
     * @return SignResult
     */
    public static SignResult signHmac(SignRequest req) {
        SignResult result = new SignResult();
        result.signType = req.signType;
        String signValue = null;
        try {
            signValue = hmacSha256Hex(req.content, req.key);
            result.setSuccess(true);
        } catch (Exception e) {
            e.printStackTrace();
            result.setErrorCode("701");
            result.setSuccess(false);
        }

        result.value = signValue;
        return result;
    }

    /**
     * sm3 digest with hex string output
     * @param req sign request
     * @return SignResult
     */
    public static SignResult signSm3(SignRequest req) {
        SignResult result = new SignResult();
        result.signType = req.signType;
        String signValue = null;
        String pricipal = new StringBuilder(req.key).append("&").append(req.content).toString();
        LoggerFactory.getTraceLogger().debug("ClientSignUtil", req.content);
        try {
            signValue = sm3Hex(pricipal);
            result.setSuccess(true);
        } catch (Exception e) {
            e.printStackTrace();
            result.setErrorCode("702");
            result.setSuccess(false);
        }

        result.value = signValue;
        return result;
    }

    /**
     * sha256 digest with hex string output
     * @param req sign request
     * @return SignResult
     */
    public static SignResult signSha256(SignRequest req) {
        String pricipal = req.key + "&" + req.content;
        LoggerFactory.getTraceLogger().debug("ClientSignUtil", req.content);
        SignResult result = new SignResult();
        result.signType = req.signType;
        String signValue = null;
        try {
            byte[] srcByte = sha256Bytes(pricipal);
            signValue = bytesToHexString(srcByte);
            result.setSuccess(true);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            result.setSuccess(false);
        }

        result.value = signValue;
        return result;
    }

    /**
     * default sign algorithm
     * @param req sign request
     * @return SignResult
     */
    public static SignResult signDefault(SignRequest req) {
        String pricipal = req.key + "&" + req.content;
        LoggerFactory.getTraceLogger().debug("ClientSignUtil", req.content);
        SignResult result = new SignResult();
        result.signType = req.signType;
        String signValue = null;
        try {
            MessageDigest md = MessageDigest.getInstance("");
            byte[] srcByte = md.digest(pricipal.getBytes(CHARSET_UTF8));
            signValue = bytesToHexString(srcByte);
            result.setSuccess(true);
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            e.printStackTrace();
            result.setErrorCode("704");
            result.setSuccess(false);
        }

        result.value = signValue;
        return result;
    }

    /**
     * Converts an array of bytes into an array of characters, using {@link #DIGITS_UPPER} as the digit alphabet.
     *
     * @param data the byte[] to convert.
     * @return A double char[] containing the characters from the alphabet.
     */
    public static char[] encodeHex(final byte[] data) {
        return encodeHex(data, DIGITS_UPPER);
    }

    /**
     * Converts an array of bytes into an array of characters representing the hexadecimal values of each byte in order.
     * The returned array will be double the length of the passed array, as it takes two characters to represent any
     * given byte.
     * <p>
     * The returned array is a standard Java array and is compatible with methods expecting a Java array.
     *
     * @param data the byte[] to convert.
     * @param toDigits the output alphabet of digits 0-9 and letters A-F
     * @return A double char[] containing the appropriate characters from the alphabet For best results, this
     *         should be either upper- or lower-case hex.
     */
    public static char[] encodeHex(final byte[] data, final char[] toDigits) {
        final int len = data.length;
        final char[] out = new char[len << 1];
        // two characters form the hex value.
        for (int i = 0, j = 0; i < len; i++) {
            out[j++] = toDigits[(0xF0 & data[i]) >>> 4];
            out[j++] = toDigits[0x0F & data[i]];
        }
        return out;
    }

    /**
     * Returns a {@link MessageDigest} for the given {@code algorithm}.
     *
     * @param algorithm the name of the algorithm requested.
     * @return A digest instance.
     * @throws IllegalArgumentException when a {@link NoSuchAlgorithmException} is caught.
     */
    public static MessageDigest getMessageDigest(final String algorithm) {
        try {
            return MessageDigest.getInstance(algorithm);
        } catch (final NoSuchAlgorithmException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * sha256 digest with byte[] output
     * @param data input string
     * @return sha-256 bytes
     * @throws UnsupportedEncodingException
     */
    public static byte[] sha256Bytes(final String data) throws UnsupportedEncodingException {
        return sha256(data.getBytes("utf-8"));
    }

    /**
     * Calculates the SHA-256 digest and returns the value as a {@code byte[]}.
     *
     * @param data Data to digest
     * @return SHA-256 digest
     */
    public static byte[] sha256(final byte[] data) {
        return sha256Digest().digest(data);
    }
}
