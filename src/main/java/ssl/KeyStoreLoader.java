/*
 * Loads a BKS key store from a stream through the Bouncy Castle provider and exposes it as a
 * field.
 */
package ssl;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;

/**
 * The trusted certificates of a BKS key store, read from a stream with its password.
 */
public class KeyStoreLoader {
    public final KeyStore keyStore;

    public KeyStoreLoader(InputStream in, String password) throws IOException, NoSuchAlgorithmException {
        try {
            keyStore = KeyStore.getInstance("BKS", new BouncyCastleProvider());
            // With a null password the store loads without an integrity check.
            keyStore.load(in, password == null ? null : password.toCharArray());
        } catch (NoSuchAlgorithmException e) {
            throw e;
        } catch (GeneralSecurityException e) {
            // Other security failures are rethrown as IOException, so the constructor declares
            // only two checked exceptions.
            throw new IOException(e);
        } finally {
            // The stream is closed whether loading succeeds or fails.
            in.close();
        }
    }
}
