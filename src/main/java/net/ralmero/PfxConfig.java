/*
 * Plain holder for two-certificate client settings: a signing and an encryption certificate, each
 * a Base64 string with its private key, plus a shared password and an alias per certificate.
 * SslFactory.createCertSocketFactory reads the fields directly rather than through getters.
 */
package net.ralmero;

import java.security.PrivateKey;

/**
 * @brief pfx配置
 */
public class PfxConfig {
    /**
     * 签名证书
     */
    public String signCert;
    /**
     * 签名证书私匙
     */
    public PrivateKey signPrivateKey;
    /**
     * 加密证书
     */
    public String encryptCert;
    /**
     * 加密证书私匙
     */
    public PrivateKey encryptPrivateKey;
    /**
     * 密钥口令
     */
    public String password;
    /**
     * The aliases have no setters; they are assigned directly and become the entry names when
     * SslFactory builds its BKS key stores.
     */
    public String encryptAlias;
    public String signAlias;

    public PfxConfig() {
    }

    /**
     * 签名证书
     *
     * @param signCert
     */
    public void setSignCert(String signCert) {
        this.signCert = signCert;
    }

    /**
     * 签名证书私匙
     *
     * @param signPrivateKey
     */
    public void setSignPrivateKey(PrivateKey signPrivateKey) {
        this.signPrivateKey = signPrivateKey;
    }

    /**
     * 加密
     *
     * @param encryptCert
     */
    public void setEncryptCert(String encryptCert) {
        this.encryptCert = encryptCert;
    }

    /**
     * 加密证书私匙
     *
     * @param encryptPrivateKey
     */
    public void setEncryptPrivateKey(PrivateKey encryptPrivateKey) {
        this.encryptPrivateKey = encryptPrivateKey;
    }

    /**
     * 密钥口令
     *
     * @param password
     */
    public void setPassword(String password) {
        this.password = password;
    }
}
