package biz;

import com.alipay.mobile.common.transport.http.TransportRequest;

/** A business request: DTN is decided by its "bizCode" header alone. */
public class BizRequest extends TransportRequest {
    public BizRequest(String url) {
        super(url);
    }
}
