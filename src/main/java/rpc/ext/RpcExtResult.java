/*
 * Holds the outcome of buildExtBody: success tells whether body is the wrapped envelope or the
 * original request bytes.
 */
package rpc.ext;

public class RpcExtResult {
    
	public boolean success;
    
    public byte[] body;
    
    public RpcExtResult() {
    }
    
    public byte[] getBody() {
        return body;
    }
    public boolean isSuccess() {
        return success;
    }

    public void setBody(byte[] body) {
        this.body = body;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public RpcExtResult(boolean success, byte[] body) {
        this.success = success;
        this.body = body;
    }
}
