package signmodel;

/**
 * The outcome of a signing: the signature (value from client signing, signData from the security SDKs), its sign
 * type, and success or the error.
 */
public class SignResult {
    public String value;
    public String signData;
    public int signType;
    public boolean success;
    public String errorCode;
    public String errorMessage;

    public static SignResult failed() {
        SignResult result = new SignResult();
        result.setSuccess(false);
        return result;
    }

    public static SignResult failedWithCode(String errorCode) {
        SignResult result = failed();
        result.setErrorCode(errorCode);
        return result;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
