/*
 * Declares the signing and encryption operations, in String, byte-array and keyed byte-array
 * forms, plus getApDid, that a concrete security service must implement.
 */
package transport;

import signmodel.SignRequest;
import signmodel.SignResult;

/**
 * The security service the transport signs and encrypts with.
 */
public abstract class SecurityServiceBase {
    public abstract SignResult signature(SignRequest signRequest);

    /**
     * The String and unkeyed byte-array forms may throw the checked IllegalAccessException; the
     * keyed forms declare none.
     */
    public abstract String encrypt(String source) throws IllegalAccessException;

    public abstract String decrypt(String source) throws IllegalAccessException;

    public abstract byte[] encrypt(byte[] source) throws IllegalAccessException;

    public abstract byte[] decrypt(byte[] source) throws IllegalAccessException;

    public abstract byte[] encrypt(byte[] source, String key);

    public abstract byte[] decrypt(byte[] source, String key);

    public abstract String getApDid();
}
