package rpc;

/**
 * The response of a call: its data, once read.
 */
public class RpcResponse {
    public byte[] resData;

    public byte[] getResData() {
        return resData;
    }

    public void setResData(byte[] resData) {
        this.resData = resData;
    }
}
