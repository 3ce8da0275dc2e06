/*
 * A request that, during init, adds the tag operationType "ap_http_request" and sets request type
 * 2 on top of the base setup.
 */
package ap.http.client;

import transport.BaseHttpRequest;

public class ApHttpRequest extends BaseHttpRequest {
    public static final String REQUEST_TYPE = "ap_http_request";

    public ApHttpRequest(String str) {
        super(str);
    }

    @Override
    public void init() {
        super.init();
        addTag("operationType", REQUEST_TYPE);
        requestType = 2;
    }
}
