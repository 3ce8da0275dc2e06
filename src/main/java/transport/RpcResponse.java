package transport;

/** The response of one transport request: its body bytes. */
public class RpcResponse {
    private byte[] resData;

    public byte[] getResData() {
        return resData;
    }

    public void setResData(byte[] resData) {
        this.resData = resData;
    }
}
