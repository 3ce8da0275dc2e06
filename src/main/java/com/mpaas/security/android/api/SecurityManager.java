package com.mpaas.security.android.api;

import signmodel.SignRequest;
import signmodel.SignResult;

/**
 * The interface Security manager.
 */
public interface SecurityManager {

    /**
     * Encrypt
     *
     * @param sourceData the source data
     * @return String result
     * @throws IllegalAccessException the illegal access exception
     */
    String encrypt(String sourceData) throws IllegalAccessException;


    /**
     * Decrypt
     *
     * @param cryptData the crypt data
     * @return String result
     * @throws IllegalAccessException the illegal access exception
     */
    String decrypt(String cryptData) throws IllegalAccessException;


    /**
     * 加密
     * @param data the data
     * @return the encrypted data
     * @throws IllegalAccessException the illegal access exception
     */
    byte[] encrypt(byte[] data) throws IllegalAccessException;

    /**
     * 加密
     * @param data the data
     * @param keyId the key id
     * @return the encrypted data
     */
    byte[] encrypt(byte[] data,String keyId) ;

    /**
     * 解密
     * @param data the data
     * @return the decrypted data
     * @throws IllegalAccessException the illegal access exception
     */
    byte[] decrypt(byte[] data) throws IllegalAccessException;

    /**
     * 解密
     * @param data the data
     * @param keyId the key id
     * @return the decrypted data
     */
    byte[] decrypt(byte[] data,String keyId) ;

    /**
     * 获取 apdid
     *
     * @return String  apdid
     */
    String getApDid();

    /**
     * 签名
     *
     * @param request the sign request
     * @return the sign result
     */
    SignResult signature(SignRequest request);

    /**
     * 签名（扩展）
     *
     * @param request the sign request
     * @return the sign result
     */
    SignResult signatureExt(SignRequest request);

    /**
     * 动态加密
     *
     * @param src the source data
     * @return the encrypted data
     */
    byte[] dynamicEncrypt(byte[] src);

    /**
     * 动态解密
     *
     * @param src the source data
     * @return the decrypted data
     */
    byte[] dynamicDecrypt(byte[] src);

    /**
     * 获取安全服务生成token
     *
     * @param signRequest the sign request
     * @return the auth code
     */
    String getAuthCodeForSecurityGuard(SignRequest signRequest);

}
