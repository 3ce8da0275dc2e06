package com.mivitro.http;

/**
 * Plain holder for a public and private key, and a certificate with its signature, as strings. Setters store values as given.
 */
public class Cert {
    public String publicKey;
    public String privateKey;
    public String certificate;
    public String signature;

    public String getCertificate() {
        return certificate;
    }

    public String getSignature() {
        return signature;
    }

    public String getPrivateKey() {
        return privateKey;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public void setPrivateKey(String privateKey) {
        this.privateKey = privateKey;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }
}
