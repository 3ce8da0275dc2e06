package signmodel;

/**
 * What to sign: the content, the app key, the secret for client signing (key), the SecurityGuard auth code and the
 * sign type (0 default, 1, 2 atlas, 3 HMAC-SHA256, 4 SHA-256, 5 SM3, 10 AVMP).
 */
public class SignRequest {
    public String appKey;
    public String key;
    public String content;
    public String authCode;
    public int signType;

    public boolean isDefaultSign() {
        return signType == 0;
    }

    public boolean isSignType1() {
        return signType == 1;
    }

    public boolean isAtlasSign() {
        return signType == 2;
    }

    public boolean isSignType3() {
        return signType == 3;
    }

    public boolean isSignType4() {
        return signType == 4;
    }

    public boolean isSignType5() {
        return signType == 5;
    }

    public boolean isAvmpSign() {
        return signType == 10;
    }
}
