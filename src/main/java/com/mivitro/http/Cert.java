package com.mivitro.http;

/**
 * Plain holder for a public and private key as strings. Setters store values as given.
 */
public class Cert {
    public String publicKey;
    public String privateKey;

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
