/*
 * Builds request signatures from an app secret and request content, and provides the hashing and
 * hex helpers those signatures use. The entry point sign fills in a missing secret from the
 * application's manifest meta-data, returns a failed result if the secret is still empty, and
 * otherwise dispatches on signType. The SHA-256, SM3 and default paths hash the joined string
 * "secret&content". The HMAC path instead keys HMAC-SHA256 with the secret and hashes the content
 * alone. Each path returns a SignResult that copies the request's signType, sets a success flag,
 * and leaves sign null when hashing fails.
 */
package app.security.sign;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.alipay.mobile.common.transport.utils.b0_2;
import com.alipay.mobile.framework.MpaasClassInfo;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import transport.SignRequest;
import transport.SignResult;

import org.bouncycastle.crypto.digests.SM3Digest;

import context.AppContextHolder;

@MpaasClassInfo(BundleName = "android-phone-mobilesdk-netsdkextdepend", ExportJarName = "unknown", Level = "product", Product = ":android-phone-mobilesdk-netsdkextdepend")
public class ClientSignUtil {
    public static final char[] HEX_DIGITS = {};
    public static final char[] HEX_DIGITS_UPPER = {};

    /**
     * Writes two characters per input byte, high nibble first, using each nibble as an index into
     * the given table, so the table needs at least 16 entries. For byte 0xA3 the characters come
     * from table[10] and then table[3]. The output is twice the input length, and an empty input
     * gives an empty array.
     */
    public static char[] encodeHexWithTable(byte[] bArr, char[] cArr) {
        int length = bArr.length;
        char[] cArr2 = new char[(length << 1)];
        int i = 0;
        for (int i2 = 0; i2 < length; i2++) {
            int i3 = i + 1;
            cArr2[i] = cArr[((bArr[i2] & 240) >>> 4) & 15];
            i = i3 + 1;
            cArr2[i3] = cArr[bArr[i2] & 15];
        }
        return cArr2;
    }

    /**
     * Wraps the checked NoSuchAlgorithmException in an unchecked IllegalArgumentException, so
     * callers such as sha256 need no throws clause.
     */
    public static MessageDigest getDigestInstance(String str) {
        try {
            return MessageDigest.getInstance(str);
        }
        catch (NoSuchAlgorithmException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static MessageDigest getSha256Digest() {
        return getDigestInstance("SHA-256");
    }

    public static char[] encodeHexChars(byte[] bArr) {
        return encodeHexWithTable(bArr, HEX_DIGITS);
    }

    public static char[] encodeHex(byte[] bArr) {
        return encodeHexChars(bArr);
    }

    /**
     * Goes through encodeHex and encodeHexChars to encodeHexWithTable with HEX_DIGITS, so the text
     * is built from that table.
     */
    public static String toHexString(byte[] digest) {
        return new String(encodeHex(digest));
    }

    /**
     * StandardCharsets, used here, is only available from API level 19, which is the level this
     * annotation marks.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static String sm3Hex(String content){
        byte[] bytes = content.getBytes(StandardCharsets.UTF_8);
        SM3Digest digest = new SM3Digest();
        digest.update(bytes, 0, bytes.length);
        // SM3 produces a 32-byte digest, so the hex string has 64 characters.
        byte[] hash = new byte[digest.getDigestSize()];
        digest.doFinal(hash, 0);
        return toHexString(hash);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static String hmacSha256Hex(String content, String key) throws InvalidKeyException, NoSuchAlgorithmException {
        String hmacHex;
        Mac sha256_HMAC;
        sha256_HMAC = Mac.getInstance("hmacsha256");
        // The key is the secret's UTF-8 bytes, and it is given the same algorithm name that was
        // used to get the Mac.
        SecretKeySpec secret_key = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "hmacsha256");
        sha256_HMAC.init(secret_key);
        byte[] digest = sha256_HMAC.doFinal(content.getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            // Setting bit 0x100 forces three hex digits, so dropping the first one keeps a leading
            // zero. For example, byte 0x0A becomes 0x10A, which gives "10a" and then "0a". A
            // negative byte such as 0xF0 is first masked to 240, which gives "1f0" and then "f0".
            // Because & binds tighter than |, the mask applies to b alone.
            String tmp = Integer.toHexString(0xFF & b | 0x100).substring(1, 3);
            sb.append(tmp);
        }
        hmacHex = sb.toString().toLowerCase();
        return hmacHex;
    }

    //消息原始二进制数据    按UTF-8编码
    public static byte[] sha256Utf8(String content) throws UnsupportedEncodingException {
        // The charset-name overload of getBytes declares UnsupportedEncodingException, so this
        // method and signSha256 must handle it even though UTF-8 is always present.
        return sha256(content.getBytes(StandardCharsets.UTF_8.name()));
    }

    public static final String UTF8_NAME = "UTF-8";

    public static byte[] sha256(byte[] bArr) {
        return getSha256Digest().digest(bArr);
    }

    /**
     * Handles any signType other than 3, 4 or 5. It hashes "secret&content" as UTF-8 and
     * hex-encodes the digest. If the digest lookup or the encoding fails, the result is marked
     * failed with an error code and sign stays null.
     */
    public static SignResult signDigest(SignRequest signRequest) {

        String appSec = signRequest.appSecret;
        String content = signRequest.content;
        StringBuffer sbSignSource = new StringBuffer();
        // The secret comes first and is joined to the content by "&". For secret "k" and content
        // "a=1", the hashed text is "k&a=1".
        sbSignSource.append(appSec).append("&").append(content);
        b0_2.b("ClientSignUtil", content);

        String signResultStr = null;
        MessageDigest messageDigest = null;
        SignResult signResult = new SignResult();
        signResult.signType = signRequest.signType;
        try {
            messageDigest = MessageDigest.getInstance("");
            signResultStr = toHexString(messageDigest.digest(sbSignSource.toString().getBytes("utf-8")));
            signResult.setSuccess(true);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            signResult.setErrorCode("704");
            signResult.setSuccess(false);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            signResult.setErrorCode("704");
            signResult.setSuccess(false);
        }
        signResult.sign = signResultStr;
        return signResult;
    }

    /**
     * Works like the default path but hashes with SM3. Any exception from hashing marks the result
     * failed with its own error code and leaves sign null.
     */
    public static SignResult signSm3(SignRequest signRequest){
        String appSec = signRequest.appSecret;
        String content = signRequest.content;
        StringBuilder sbSignSource = new StringBuilder();
        sbSignSource.append(appSec).append("&").append(content);
        b0_2.b("ClientSignUtil", content);
        SignResult signResult = new SignResult();
        signResult.signType = signRequest.signType;
        try {
            signResult.sign = sm3Hex(sbSignSource.toString());
            signResult.setSuccess(true);
        } catch (Exception e) {
            e.printStackTrace();
            signResult.setErrorCode("702");
            signResult.setSuccess(false);
        }
        return signResult;
    }



    /**
     * Hashes "secret&content" with SHA-256 through sha256Utf8. Only an encoding failure is caught,
     * and that failure sets no error code.
     */
    public static SignResult signSha256(final SignRequest signRequest){
        String appSec = signRequest.appSecret;
        String content = signRequest.content;
        StringBuilder sbSignSource = new StringBuilder();
        sbSignSource.append(appSec).append("&").append(content);
        b0_2.b("ClientSignUtil", content);
        String signResultStr = null;
        SignResult signResult = new SignResult();
        signResult.signType = signRequest.signType;
        try {
            byte[] sha256Digest = sha256Utf8(sbSignSource.toString());
            signResultStr = toHexString(sha256Digest);
            signResult.setSuccess(true);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            signResult.setSuccess(false);
        }
        signResult.sign = signResultStr;
        return signResult;
    }

    /**
     * Unlike the other paths, the secret is used only as the HMAC key and is not joined into the
     * hashed text. Any exception, such as a rejected key, produces a failed result.
     */
    public static SignResult signHmacSha256(SignRequest signRequest){
        SignResult signResult = new SignResult();
        signResult.signType = signRequest.signType;
        try {
            signResult.sign = hmacSha256Hex(signRequest.content, signRequest.appSecret);
            signResult.setSuccess(true);
        } catch (Exception e) {
            e.printStackTrace();
            signResult.setErrorCode("701");
            signResult.setSuccess(false);
        }
        return signResult;
    }

    /**
     * Optional android metadata key define and parse.
     */
    private static final String ANDTOKEN = "mpaas_appsec";

    /**
     * Returns the "mpaas_appsec" manifest meta-data value as a string. It returns "" when the
     * value is absent or empty, or when the lookup throws. A missing meta-data bundle also throws
     * inside the try block, so it also yields "".
     */
    public static String getAppSecFromMetaData(Context context) {
        String appsec = "";
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object obj = appInfo.metaData
                    .get(ANDTOKEN);
            if (obj != null)
                appsec = obj.toString();
            if (!TextUtils.isEmpty(appsec)) {
                b0_2.h("ClientSignUtil", "getAppKeyFromMetaData. appsec found");
                return appsec;
            }
        } catch (Throwable e) {
            b0_2.m("ClientSignUtil", "getAppKeyFromMetaData get appsec fail",
                    e);
        }
        return "";
    }
    /**
     * 签名
     * @param signRequest
     * @return signResult
     */
    public static SignResult sign(SignRequest signRequest){

        // The looked-up secret is written back into the request, so the caller's object keeps it
        // after the call.
        if (TextUtils.isEmpty(signRequest.appSecret))
            signRequest.appSecret = getAppSecFromMetaData(AppContextHolder.getContext());
        if(TextUtils.isEmpty(signRequest.appSecret)){
            // This early failure result carries no signType.
            SignResult signResult = new SignResult();
            signResult.setErrorCode("7014.4");
            signResult.setSuccess(false);
            return signResult;
        }

        // 3 selects HMAC-SHA256, 4 selects SHA-256, 5 selects SM3, and any other value uses the
        // default digest path.
        switch (signRequest.signType){
            case 3:
                return signHmacSha256(signRequest);
            case 4:
                return signSha256(signRequest);
            case 5:
                return signSm3(signRequest);
            default:
                return signDigest(signRequest);
        }
    }
}
