/*
 * Wraps one request in the base HTTP call and sets its transport context's task type to 7 before
 * the call runs.
 */
package ap.http.client;

import com.alipay.mobile.common.transport.http.o_2;
import com.alipay.mobile.common.transport.http.s_2;

import transport.BaseHttpCall;

public class ApHttpCall extends BaseHttpCall {

    public ApHttpCall(o_2 owner, s_2 httpRequest2) {
        super(owner, httpRequest2);
        transportContext.taskType = 7;
    }

}
