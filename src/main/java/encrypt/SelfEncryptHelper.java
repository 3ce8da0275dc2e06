package encrypt;

/**
 * The self-encryption state of one RPC: whether the request brings its own key, and that key's version and
 * public key.
 */
public class SelfEncryptHelper {
    public final boolean ownKey;
    public String keyVersion;
    public String publicKey;

    public SelfEncryptHelper() {
        this(false);
    }

    public SelfEncryptHelper(boolean ownKey) {
        this.ownKey = ownKey;
    }

    public void init(String keyVersion, String publicKey) {
        this.keyVersion = keyVersion;
        this.publicKey = publicKey;
    }
}
