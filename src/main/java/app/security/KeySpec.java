package app.security;

/**
 * The key of a static encryption: its bytes, or else the index of the app key in the security store.
 */
public class KeySpec {
    public byte[] keyBytes;
    public int keyIndex;
}
