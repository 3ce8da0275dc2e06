// Stand-in for the mPaaS RPC failure (com.alipay.mobile.common.rpc.RpcException): an error code and message.
package com.alipay.mobile.common.rpc;

public class RpcException extends RuntimeException {
    private final Integer code;

    public RpcException(Integer code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public Integer getCode() { return code; }
}
