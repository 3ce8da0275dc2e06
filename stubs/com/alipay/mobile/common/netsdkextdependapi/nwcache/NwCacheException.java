// Stand-in for the mPaaS network-cache error (NwCacheException): a message and an error code.
package com.alipay.mobile.common.netsdkextdependapi.nwcache;

public class NwCacheException extends Exception {
    private final int errCode;

    public NwCacheException(int errCode, String message) {
        super(message);
        this.errCode = errCode;
    }

    public int getErrCode() { return errCode; }
}
