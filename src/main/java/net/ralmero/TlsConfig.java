/*
 * Keeps the TLS settings in static fields shared by the whole process: protocol, key-manager
 * algorithm, CA certificates, host lists, retry count, two-certificate switches and configs, and
 * per-module configs. SslFactory reads them through the getters whenever it builds a factory, so
 * values must be set first, and later changes affect only factories built afterwards. init
 * forwards to SslFactory.init.
 */
package net.ralmero;

import android.content.Context;

import com.mpaas.isec.api.ModuleConfig;
import com.mpaas.isec.api.PFXBiConfig;

import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;

/**
 * ssl配置
 *
 * @brief 全局ssl配置
 */
public class TlsConfig {
    /**
     * Passed by SslFactory as the SSLContext protocol name and to TLSAndroidUtils.
     */
    public static String protocol = "TLSV1";
    /**
     * Used with the BCJSSE provider to get the KeyManagerFactory on the two-certificate path; it
     * has no setter, so changes go through the public field.
     */
    public static String keyManagerAlgorithm = "PKIX";
    /**
     * 证书数据
     */
    public static String[] caCerts;
    public static String[] trustedHosts;
    public static HostnameVerifier hostnameVerifier;
    public static String[] allowedHosts;
    public static int retryCount = 3;
    /**
     * 双证书校验开关
     */
    public static boolean doubleCheck;

    /**
     * 是否严格校验
     */
    public static boolean strictMode;

    /**
     * 双证书加密配置
     */
    public static PFXBiConfig biConfig;
    /**
     * 双证书配置
     */
    public static PfxConfig doubleCheckConfig;
    /**
     * 是否进行ssl交互
     */
    public static boolean sslEnabled = true;

    /**
     * A lookup needs a ModuleKey equal in both name and type; an absent key yields null, which
     * SslFactory.createSocketFactory treats as a request for the default factory.
     */
    public static Map<ModuleKey, ModuleConfig> moduleConfigs = new HashMap<>();

    public TlsConfig() {

    }

    /**
     * 初始化
     *
     * @param context
     */
    public static void init(Context context) {
        SslFactory.init(context);
    }

    public static boolean isStrictMode() {
        return strictMode;
    }

    public static String getProtocol() {
        return protocol;
    }

    public static PFXBiConfig getBiConfig() {
        return biConfig;
    }

    public static HostnameVerifier getHostnameVerifier() {
        return hostnameVerifier;
    }

    public static void setStrictMode(boolean strictMode) {
        TlsConfig.strictMode = strictMode;
    }

    public static void setRetryCount(int retryCount) {
        TlsConfig.retryCount = retryCount;
    }

    /**
     * Returns the stored array itself, not a copy; it stays null until setCaCerts runs, and
     * connectSocket and createSocketWithCerts reject null or empty.
     */
    public static String[] getCaCerts() {
        return caCerts;
    }

    /**
     * 设置可信服务器
     */
    public static void setTrustedHosts(String... trustedHosts) {
        // A varargs call with no arguments stores an empty array rather than null.
        TlsConfig.trustedHosts = trustedHosts;
    }

    public static ModuleConfig getModuleConfig(ModuleKey key) {
        return moduleConfigs.get(key);
    }

    /**
     * 获取可信服务器列表
     *
     * @return
     */
    public static String[] getTrustedHosts() {
        return trustedHosts;
    }

    /**
     * 设置允许服务器
     */
    public static void setAllowedHosts(String[] allowedHosts) {
        TlsConfig.allowedHosts = allowedHosts;
    }

    /**
     * 获取允许服务器列表
     *
     * @return
     */
    public static String[] getAllowedHosts() {
        return allowedHosts;
    }

    /**
     * 设置hostnameVerifier
     */
    public static void setHostnameVerifier(HostnameVerifier hostnameVerifier) {
        TlsConfig.hostnameVerifier = hostnameVerifier;
    }

    /**
     * Read by createDefaultSocketFactory when doubleCheck is on; a null value there throws
     * IllegalAccessException.
     */
    public static void setBiConfig(PFXBiConfig biConfig) {
        TlsConfig.biConfig = biConfig;
    }

    public static void setProtocol(String protocol) {
        TlsConfig.protocol = protocol;
    }

    /**
     * May be null, in which case createCertSocketFactory builds its context without key managers
     * even when doubleCheck is on.
     */
    public static PfxConfig getDoubleCheckConfig() {
        return doubleCheckConfig;
    }

    public static void setDoubleCheckConfig(PfxConfig doubleCheckConfig) {
        TlsConfig.doubleCheckConfig = doubleCheckConfig;
    }

    public static boolean isDoubleCheck() {
        return doubleCheck;
    }

    public static void setDoubleCheck(boolean doubleCheck) {
        TlsConfig.doubleCheck = doubleCheck;
    }

    public static void setSslEnabled(boolean sslEnabled) {
        TlsConfig.sslEnabled = sslEnabled;
    }

    public static boolean isSslEnabled() {
        return sslEnabled;
    }

    public static void setCaCerts(String[] caCerts) {
        TlsConfig.caCerts = caCerts;
    }

    public static String getKeyManagerAlgorithm() {
        return keyManagerAlgorithm;
    }

    public static int getRetryCount() {
        return retryCount;
    }

    /**
     * 添加配置，本地保存模块设置，使用模块名+设置类型 map-value的形式
     */
    public static void addModuleConfig(ModuleKey name, ModuleConfig config) {
        // A second config under an equal key, with the same name and type, replaces the first.
        moduleConfigs.put(name, config);
    }
}
