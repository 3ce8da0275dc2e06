/*
 * Implements the mPaaS SecurityManager by routing signing and encryption to one of three backends,
 * chosen on each call by detectSecurityMode: security guard (1), ant guard through
 * TrustedTerminalManager (2), or client signing (3). The mode comes first from the
 * mpaas_security_mode meta-data entry, and otherwise from whichever backend class can be loaded.
 * Signing enters through signature, which wraps dispatchSign; dispatchSign fills a missing app key
 * from meta-data before picking wirelessSign, landunSign or ClientSignUtil. The shared static
 * state is the singleton, an optional key set through setSecurityKey, and one auth-code cache
 * filled lazily from meta-data.
 */
package security;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.alibaba.wireless.security.open.SecException;
import com.alibaba.wireless.security.open.SecurityGuardManager;
import com.alibaba.wireless.security.open.SecurityGuardParamContext;
import com.alibaba.wireless.security.open.securesignature.ISecureSignatureComponent;
import com.alipay.blueshield.ISafeSignatureModule;
import com.alipay.blueshield.IStaticCryptoModule;
import com.alipay.blueshield.TrustedTerminalManager;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.mpaas.security.android.api.SecurityManager;

import java.util.HashMap;

import app.security.CryptoUtil;
import env.AppContextHolder;
import sign.ClientSignUtil;
import sign.CustomRpcSignUtil;
import signmodel.SignRequest;
import signmodel.SignResult;

public class MpaasSecurityManager implements SecurityManager {

    /**
     * Created lazily by getInstance; SecurityUtil reaches it through that method.
     */
    public static MpaasSecurityManager instance;
    /**
     * When set through setSecurityKey, getSecurityKey returns it unchanged; while null, a key is
     * derived on every call.
     */
    public static String securityKey = null;
    /**
     * Null means not yet loaded. After the first load it holds the meta-data value or an empty
     * string, and both auth-code getters share it.
     */
    public static String authCode;

    public static final String TAG = "SecurityManager";
    /**
     * Used as the error message when dispatchSign meets a mode other than 1, 2 or 3.
     */
    public static final String ERROR_CODE = "4012";
    public static final String SECURITY_GUARD_AUTH_CODE_KEY = "security_guard_auth_code";
    public static final String ANT_GUARD_AUTH_CODE_KEY = "ant_guard_auth_code";
    public static String authCodeBackup;

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both saw null from creating two instances.
     */
    public static SecurityManager getInstance() {
        if (instance == null) {
            synchronized (MpaasSecurityManager.class) {
                if (instance == null) {
                    instance = new MpaasSecurityManager();
                }
            }
        }
        return instance;
    }


    /**
     * Signs through the ant guard signature module, obtained with getSecurityKey. The request's
     * signType picks the module's algorithm code and is copied unchanged into the result; for
     * example, signType 2 matches no case and takes the default branch. A null or empty signature
     * gives a failed result with a message rather than an exception.
     */
    public static SignResult landunSign(Context context, SignRequest request) {
        TrustedTerminalManager trustedTerminalManager = TrustedTerminalManager
                .getInstance(context, getSecurityKey());

        ISafeSignatureModule safeSignatureModule =
                trustedTerminalManager.getModule(ISafeSignatureModule.class);

        String signedResult = null;

        SignResult signResult = new SignResult();
        int signType = request.signType;
        signResult.signType = signType;

        switch (signType) {
            case 1:
                signedResult = safeSignatureModule.signString(34, request.appKey, request.content);
                break;
            case 3:
                signedResult = safeSignatureModule.signString(35, request.appKey, request.content);
                break;
            case 4:
                signedResult = safeSignatureModule.signString(99, request.appKey, request.content);
                break;
            case 5:
                signedResult = safeSignatureModule.signString(96, request.appKey, request.content);
                break;
            default:
                signedResult = safeSignatureModule.signString(97, request.appKey, request.content);
                break;
        }
        if (TextUtils.isEmpty(signedResult)) {
            signResult.setSuccess(false);
            signResult.setErrorMessage("landun sign failed");
        } else {
            signResult.signData = signedResult;
            signResult.setSuccess(true);
        }
        return signResult;
    }


    /**
     * Probes for the ant guard library by loading its class. Catching Throwable also covers
     * linkage errors, so any loading problem counts as unavailable.
     */
    public static boolean isAntGuardAvailable() {
        try {
            Class.forName("com.alipay.blueshield.TrustedTerminalManager");
            return true;
        } catch (Throwable e) {
            LoggerFactory.getTraceLogger().debug(TAG, "ant guard reflect failed");
            return false;
        }
    }

    /**
     * The same probe for the security guard library; detectSecurityMode checks this one first.
     */
    public static boolean isSecurityGuardAvailable() {
        try {
            Class.forName("com.alibaba.wireless.security.open.SecurityGuardManager");
            return true;
        } catch (Throwable e) {
            LoggerFactory.getTraceLogger().debug(TAG, "security guard reflect failed");
            return false;
        }
    }

    /**
     * Returns the "appkey" meta-data entry as a string, or "" when it is missing, empty or the
     * lookup throws. For example, a manifest without any meta-data gives a null bundle, the get
     * throws NullPointerException, and "" comes back.
     */
    public static String getAppKeyFromMetaData(Context context) {
        String appkey = "";
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

            Object metaValue = ai.metaData.get("appkey");
            if (metaValue != null) {
                appkey = metaValue.toString();
            }

            if (!TextUtils.isEmpty(appkey)) {
                LoggerFactory.getTraceLogger().info("SecurityManager", "getAppKeyFromMetaData. appkey=[" + appkey + "]");
                return appkey;
            }
        } catch (Throwable e) {
            LoggerFactory.getTraceLogger().warn(TAG, "getAppKeyFromMetaData get appkey fail", e);
        }
        return "";
    }

    /**
     * Reads the security guard auth code from meta-data once and caches it in authCode.
     * getAntGuardAuthCode fills the same field, so whichever of the two runs first fixes the value
     * both return from then on.
     */
    public static String getSecurityGuardAuthCode() {
        if (authCode == null) {
            try {
                Context context = LoggerFactory.getLogContext().getApplicationContext();

                PackageManager pm = context.getPackageManager();
                ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

                Object metaValue = ai.metaData.get(SECURITY_GUARD_AUTH_CODE_KEY);
                String metaStrAuthCode = null;
                if (metaValue != null) {
                    metaStrAuthCode = metaValue.toString();
                }
                if (!TextUtils.isEmpty(metaStrAuthCode)) {
                    authCode = metaStrAuthCode;
                } else {
                    // Storing "" instead of leaving null marks the lookup as done, so a missing
                    // entry is not re-read on each call.
                    authCode = "";
                }
            } catch (Throwable t) {
                LoggerFactory.getTraceLogger().error(TAG, t);
                // A failure also caches "", so a lookup error is not retried.
                authCode = "";
            }
        }
        return authCode;
    }

    /**
     * The order of priority is the explicit key from setSecurityKey, then the ant guard auth code,
     * then a fixed default. Only the explicit key is stored, so the fallback is worked out again
     * on each call.
     */
    public static String getSecurityKey() {
        if (securityKey != null) {
            return securityKey;
        }
        // This local shadows the static authCode field, so assigning the default below leaves the
        // cache untouched.
        String authCode = getAntGuardAuthCode();
        if (TextUtils.isEmpty(authCode)) {
            authCode = "abs_1222";
        }
        return authCode;

    }

    /**
     * The same lazy meta-data load as getSecurityGuardAuthCode, under the ant guard key, writing
     * into the shared authCode cache.
     */
    public static String getAntGuardAuthCode() {
        if (authCode == null) {
            try {
                Context context = LoggerFactory.getLogContext().getApplicationContext();

                PackageManager pm = context.getPackageManager();
                ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

                Object metaValue = ai.metaData.get(ANT_GUARD_AUTH_CODE_KEY);
                String metaStrAuthCode = null;
                if (metaValue != null) {
                    metaStrAuthCode = metaValue.toString();
                }
                if (!TextUtils.isEmpty(metaStrAuthCode)) {
                    authCode = metaStrAuthCode;
                } else {
                    authCode = "";
                }
            } catch (Throwable t) {
                LoggerFactory.getTraceLogger().error(TAG, t);
                authCode = "";
            }
        }
        return authCode;
    }


    /**
     * Maps the mpaas_security_mode meta-data string to a mode. The two recognized values give 1
     * and 2, and anything else, a missing entry or a lookup failure gives -1. Matching is exact
     * and case-sensitive.
     */
    public static int getSecurityMode(Context context) {
        int securityMode = -1;
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

            Object metaValue = ai.metaData.get("mpaas_security_mode");
            String metaSecurityMode = null;
            if (metaValue != null) {
                metaSecurityMode = metaValue.toString();
            }

            if (TextUtils.equals("alibaba", metaSecurityMode)) {
                securityMode = 1;
            } else if (TextUtils.equals("antGroup", metaSecurityMode)) {
                securityMode = 2;
            } else {
                securityMode = -1;
            }
        } catch (Throwable e) {
            LoggerFactory.getTraceLogger().warn(TAG, "getAppKeyFromMetaData get appkey fail", e);
        }
        return securityMode;
    }

    /**
     * 1: security guard, 2: ant guard, 3: client sign
     */
    public static int detectSecurityMode() {
        // A configured mode wins even if that backend's classes are absent; for example, meta-data
        // set to the second recognized value returns 2 without probing. With no configured mode,
        // security guard is preferred over ant guard, and 3 is the fallback when neither loads.
        int securityMode = getSecurityMode(AppContextHolder.getContext());
        if (securityMode != -1) {
            return securityMode;
        }
        boolean securityGuardAvailable = isSecurityGuardAvailable();
        if (securityGuardAvailable) {
            return 1;
        }
        boolean antGuardAvailable;
        antGuardAvailable = isAntGuardAvailable();
        if (antGuardAvailable) {
            return 2;
        }
        return 3;
    }

    /**
     * Overrides key derivation in getSecurityKey; passing null restores the fallback.
     */
    public static void setSecurityKey(String securityKey) {
        MpaasSecurityManager.securityKey = securityKey;
    }

    /**
     * Signs with the security guard component. A null manager or component gives
     * SignResult.failed() instead of throwing. Otherwise the content goes in under "INPUT" with
     * the app key, and the request's sign kind selects the requestType and the result's signType.
     * A SecException raised here propagates to signature, which converts it.
     */
    public static SignResult wirelessSign(SignRequest request) throws SecException {
        SecurityGuardManager sgMng = SecurityGuardManager.getInstance(AppContextHolder.getContext());
        if (sgMng == null) {
            LoggerFactory.getTraceLogger().warn(TAG, "[doSignature] request data sign fail, sgMng is null");
            return SignResult.failed();
        }

        ISecureSignatureComponent ssComp = sgMng.getSecureSignatureComp();
        if (ssComp == null) {
            LoggerFactory.getTraceLogger().warn(TAG, "[doSignature] request data sign fail, ssComp is null");
            return SignResult.failed();
        }

        String signedResult = null;

        SignResult signResult = new SignResult();

        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("INPUT", request.content);
        SecurityGuardParamContext param = new SecurityGuardParamContext();
        param.paramMap = paramMap;
        param.appKey = request.appKey;

        // The kind checks run in order and the first match wins, so AVMP takes precedence. It
        // returns early, bypassing the security guard component and the auth code, fails on a null
        // signature, and otherwise reports signType 10. If no kind matches, requestType and
        // signType keep the values the new objects were created with.
        if (request.isAvmpSign()) {
            signedResult = CustomRpcSignUtil.avmpSign(request.content);
            if (signedResult == null) {
                return SignResult.failed();
            }
            signResult.signData = signedResult;
            signResult.signType = 10;
            signResult.setSuccess(true);
            return signResult;
        } else if (request.isDefaultSign()) {
            param.requestType = 4;
        } else if (request.isSignType1()) {
            param.requestType = 3;
            signResult.signType = 1;
        } else if (request.isAtlasSign()) {
            // Only the atlas kind adds this extra entry, with an empty value, next to INPUT.
            paramMap.put("ATLAS", "");
            param.requestType = 5;
            signResult.signType = 2;
        } else if (request.isSignType3()) {
            param.requestType = 10;
            signResult.signType = 3;
        } else if (request.isSignType4()) {
            param.requestType = 11;
            signResult.signType = 4;
        } else if (request.isSignType5()) {
            param.requestType = 12;
            signResult.signType = 5;
        }

        // Writes the fallback into the caller's request, so that object carries the cached auth
        // code from then on.
        if (TextUtils.isEmpty(request.authCode)) {
            request.authCode = getSecurityGuardAuthCode();
        }
        signedResult = ssComp.signRequest(param, request.authCode);

        signResult.signData = signedResult;
        signResult.setSuccess(true);

        LoggerFactory.getTraceLogger().warn(TAG, "[doSignature] Get security signed string: " + signedResult + ", "
                + " requestType: " + param.requestType
                + ", "
                + " appKey: " + param.appKey);

        return signResult;
    }

    /**
     * Detects the mode again on every call, so the meta-data read and class probes are repeated
     * for each signature. A missing app key is filled from meta-data and written back into the
     * request before any backend sees it.
     */
    public final SignResult dispatchSign(SignRequest request) throws SecException {

        int securityMode = detectSecurityMode();

        if (TextUtils.isEmpty(request.appKey)) {
            request.appKey = getAppKeyFromMetaData(AppContextHolder.getContext());
        }

        if (securityMode == 1) {
            LoggerFactory.getTraceLogger().info(TAG, "use wireless sign");
            return wirelessSign(request);
        } else if (securityMode == 2) {
            LoggerFactory.getTraceLogger().info(TAG, "use landun sign");
            return landunSign(AppContextHolder.getContext(), request);
        } else if (securityMode == 3) {
            LoggerFactory.getTraceLogger().info(TAG, "use client sign");
            return ClientSignUtil.sign(request);
        } else {
            // The result carries only ERROR_CODE as its message, and its success flag is left as
            // constructed.
            SignResult signResult = new SignResult();
            signResult.setErrorMessage(ERROR_CODE);
            return signResult;
        }
    }


    /**
     * Turns exceptions into failed results. A SecException keeps its numeric error code as a
     * string, and any other Throwable gives a plain failure.
     */
    @Override
    public SignResult signature(SignRequest request) {
        try {
            return dispatchSign(request);
        } catch (SecException e) {
            LoggerFactory.getTraceLogger().error(TAG, "[signature] Exception: " + e.toString(), e);
            return SignResult.failedWithCode(String.valueOf(e.getErrorCode()));
        } catch (Throwable t) {
            LoggerFactory.getTraceLogger().error(TAG, "[signature] Exception: " + t.toString(), t);
            return SignResult.failed();
        }
    }

    @Override
    public SignResult signatureExt(SignRequest signRequest) {
        return null;
    }

    /**
     * Skips mode detection and always hands the given key string to CryptoUtil. The context must
     * be a ContextWrapper, or the cast throws.
     */
    @Override
    public byte[] decrypt(byte[] bytes, String s) {
        if (AppContextHolder.getContext() == null) {
            throw new IllegalStateException("The context in EnvUtil is null");
        }
        return CryptoUtil.decryptBytesWithKey((ContextWrapper) AppContextHolder.getContext(), bytes, s);
    }

    @Override
    public byte[] encrypt(byte[] bytes, String s) {
        if (AppContextHolder.getContext() == null) {
            throw new IllegalStateException("The context in EnvUtil is null");
        }
        return CryptoUtil.encryptBytesWithKey((ContextWrapper) AppContextHolder.getContext(), bytes, s);
    }

    /**
     * Mode 1 uses CryptoUtil, and mode 2 uses the ant guard static crypto module with the
     * meta-data app key and getSecurityKey. Mode 3 has no crypto and throws. Unlike the byte[]
     * overloads, this method runs no null-context check first.
     */
    @Override
    public String decrypt(String ciphertext) throws IllegalAccessException {
        int securityMode = detectSecurityMode();

        if (1 == securityMode) {
            return CryptoUtil.decryptString((ContextWrapper) AppContextHolder.getContext(), ciphertext);
        } else if (2 == securityMode) {
            TrustedTerminalManager trustedTerminalManager = TrustedTerminalManager
                    .getInstance(AppContextHolder.getContext(), getSecurityKey());
            IStaticCryptoModule staticCryptoModule = trustedTerminalManager
                    .getModule(IStaticCryptoModule.class);
            return staticCryptoModule.decryptStringBase64(16, getAppKeyFromMetaData(AppContextHolder.getContext()), ciphertext, getSecurityKey());
        } else {
            throw new IllegalAccessException("decrypt not wireless or landun module encrypt");
        }
    }

    @Override
    public String encrypt(String plaintext) throws IllegalAccessException {
        // Routed like decrypt(String): mode 1 uses CryptoUtil, mode 2 the static crypto module,
        // and mode 3 throws.
        int securityMode = detectSecurityMode();
        if (1 == securityMode) {
            return CryptoUtil.encryptString((ContextWrapper) AppContextHolder.getContext(), plaintext);
        } else if (2 == securityMode) {
            TrustedTerminalManager trustedTerminalManager = TrustedTerminalManager
                    .getInstance(AppContextHolder.getContext(), getSecurityKey());
            IStaticCryptoModule staticCryptoModule = trustedTerminalManager
                    .getModule(IStaticCryptoModule.class);
            return staticCryptoModule.encryptStringBase64(16, getAppKeyFromMetaData(AppContextHolder.getContext()), plaintext, getSecurityKey());
        } else {
            throw new IllegalAccessException("decrypt not wireless or landun module encrypt");
        }
    }

    @Override
    public byte[] dynamicEncrypt(byte[] encrypte) {
        return new byte[0];
    }

    @Override
    public byte[] dynamicDecrypt(byte[] decrypte) {
        return new byte[0];
    }

    /**
     * Checks the context before detecting the mode, so a null context raises IllegalStateException
     * even where mode 3 would have raised IllegalAccessException.
     */
    @Override
    public byte[] encrypt(byte[] plaintext) throws IllegalAccessException {
        if (AppContextHolder.getContext() == null) {
            throw new IllegalStateException("The context in EnvUtil is null");
        }
        int securityMode = detectSecurityMode();
        if (1 == securityMode) {
            return CryptoUtil.encryptBytes((ContextWrapper) AppContextHolder.getContext(), plaintext);
        } else if (2 == securityMode) {
            TrustedTerminalManager trustedTerminalManager = TrustedTerminalManager
                    .getInstance(AppContextHolder.getContext(), getSecurityKey());
            IStaticCryptoModule staticCryptoModule = trustedTerminalManager
                    .getModule(IStaticCryptoModule.class);
            final byte[] ret = staticCryptoModule.encryptBase64(16, getAppKeyFromMetaData(AppContextHolder.getContext()), plaintext, getSecurityKey());
            return ret;
        } else {
            throw new IllegalAccessException("encrypt not wireless or landun module encrypt");
        }
    }

    /**
     * The byte counterpart of decrypt(String), routed the same way after the same context check.
     */
    @Override
    public byte[] decrypt(byte[] ciphertext) throws IllegalAccessException {
        if (AppContextHolder.getContext() == null) {
            throw new IllegalStateException("The context in EnvUtil is null");
        }
        int securityMode = detectSecurityMode();
        if (1 == securityMode) {
            return CryptoUtil.decryptBytes((ContextWrapper) AppContextHolder.getContext(), ciphertext);
        } else if (2 == securityMode) {
            TrustedTerminalManager trustedTerminalManager = TrustedTerminalManager
                    .getInstance(AppContextHolder.getContext(), getSecurityKey());
            IStaticCryptoModule staticCryptoModule = trustedTerminalManager
                    .getModule(IStaticCryptoModule.class);
            final byte[] ret = staticCryptoModule.decryptBase64(16, getAppKeyFromMetaData(AppContextHolder.getContext()), ciphertext, getSecurityKey());
            return ret;
        } else {
            throw new IllegalAccessException("decrypt not wireless or landun module encrypt");
        }

    }

    @Override
    public String getAuthCodeForSecurityGuard(SignRequest signRequest) {
        return null;
    }

    @Override
    public String getApDid() {
        return "";
    }
}
