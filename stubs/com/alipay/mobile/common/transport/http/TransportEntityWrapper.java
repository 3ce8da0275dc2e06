// Stand-in for the mPaaS transport core's request-body wrapper (TransportEntityWrapper): the body as given.
package com.alipay.mobile.common.transport.http;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

public class TransportEntityWrapper extends HttpEntityWrapper {
    public TransportEntityWrapper(HttpEntity entity) {
        super(entity);
    }
}
