package transport;

import com.alipay.mobile.common.transport.http.o_2;
import com.alipay.mobile.common.transport.http.s_2;
import com.alipay.mobile.common.transport.http.u_2;
import com.alipay.mobile.common.transport.monitor.TransportContext;

/**
 * A call of an app-built request over the transport.
 */
public class BaseHttpCall extends u_2 {
    public final TransportContext transportContext = o;

    public BaseHttpCall(o_2 owner, s_2 request) {
        super(owner, request);
    }
}
