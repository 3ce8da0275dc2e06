/*
 * Runs ApHttpRequest objects through one process-wide manager and one lazily built client.
 * getInstance and getHttpClient each use double-checked locking on a volatile field, and the inner
 * client builds its e_2 the same way on its first k() call. execute checks the request, fills in
 * an empty header list, asks the client's g for an ApHttpCall and runs it. Any error from the call
 * itself comes out as an HttpException, which is rethrown even though execute declares no checked
 * exceptions.
 */
package ap.http.client;

import android.content.Context;
import android.text.TextUtils;

import com.alipay.mobile.common.transport.http.HttpException;
import com.alipay.mobile.common.transport.http.e_2;
import com.alipay.mobile.common.transport.http.o_2;
import com.alipay.mobile.common.transport.http.s_2;
import com.alipay.mobile.common.transport.http.u_2;
import com.alipay.mobile.common.transport.utils.b0_2;
import com.alipay.mobile.common.transport.utils.d0_2;
import com.alipay.mobile.common.transport.utils.l1_2;

import java.util.ArrayList;

import rpc.RpcResponse;

public class ApHttpClientManager {
    /**
     * Volatile is needed for the double-checked locking in getInstance, so a thread that skips the
     * lock still sees a fully built manager.
     */
    public static volatile ApHttpClientManager instance;

    public volatile ApHttpClient httpClient;

    public static ApHttpClientManager getInstance() {
        ApHttpClientManager apHttpRequestManager = instance;
        if (apHttpRequestManager != null) {
            return apHttpRequestManager;
        }
        // The second read under the lock stops two threads that both saw null from each creating a
        // manager.
        synchronized (ApHttpClientManager.class) {
            ApHttpClientManager apHttpRequestManager2 = instance;
            if (apHttpRequestManager2 != null) {
                return apHttpRequestManager2;
            }
            ApHttpClientManager apHttpRequestManager3 = new ApHttpClientManager();
            instance = apHttpRequestManager3;
            return apHttpRequestManager3;
        }
    }

    /**
     * A non-static inner class, so each client keeps a reference to the manager that created it.
     */
    public class ApHttpClient extends o_2 {

        /**
         * Built on the first call to k() and reused after that; volatile for the same
         * double-checked pattern as the singleton.
         */
        public volatile e_2 client = null;

        public ApHttpClient(Context context) {
            super(context);
        }

        @Override
        public e_2 k() {
            e_2 returnClient = this.client;
            if (returnClient != null) {
                return returnClient;
            }
            synchronized (this) {
                e_2 returnClient2 = this.client;
                if (returnClient2 != null) {
                    return returnClient2;
                }
                // Built only once per ApHttpClient from the fixed string; later calls return the
                // cached value without locking.
                e_2 returnClient3 = e_2.x("APHttpClient/1.0");
                this.client = returnClient3;
                return returnClient3;
            }
        }

        @Override
        public u_2 g(s_2 httpRequest) {
            // A new call object is made for each request, so no per-call state is shared between
            // executions.
            return new ApHttpCall(this, httpRequest);
        }

        @Override
        public void d() {
            // Goes through k(), so calling d() before any request first builds the client and then
            // shuts its connection manager down.
            k().getConnectionManager().shutdown();
        }

    }

    public final ApHttpClient getHttpClient() {
        ApHttpClient apHttpClient = this.httpClient;
        if (apHttpClient != null) {
            return apHttpClient;
        }
        synchronized (this) {
            ApHttpClient apHttpClient2 = this.httpClient;
            if (apHttpClient2 != null) {
                return apHttpClient2;
            }
            // The context comes from l1_2.a() at first use, not from the manager's caller.
            ApHttpClient apHttpClient3 = new ApHttpClient(l1_2.a());
            httpClient = apHttpClient3;
            return apHttpClient3;
        }
    }

    public RpcResponse execute(ApHttpRequest request) {
        try {
            if (request == null) {
                // A null request fails with code 0, and an empty or null URL fails with code 10,
                // before any client is built.
                throw new HttpException(0, "request is null");
            }
            if (TextUtils.isEmpty(request.getUrl())) {
                throw new HttpException(10, "request#url is null");
            }
            if (request.getHeaders() == null) {
                // A missing header list is replaced with an empty one, so the call always gets a
                // non-null list.
                request.setHeaders(new ArrayList<>());
            }
            // The URL is logged only when d0_2.L returns true for the context.
            if (d0_2.L(l1_2.a())) {
                b0_2.j("APHttpClient", "execute url=[" + request.getUrl() + "]");
            }
            u_2 call = getHttpClient().g(request);
            try {
                return call.call();
            } catch (Throwable exception) {
                // An HttpException passes through unchanged. Any other throwable is wrapped with
                // code 0, using its toString as the message and keeping it as the cause.
                if (exception instanceof HttpException) {
                    throw ((HttpException) exception);
                }
                throw new HttpException(0, exception.toString(), exception);
            }
        } catch (Throwable throwable) {
            // The outer catch also catches the validation exceptions above and rethrows each
            // throwable as it is, without wrapping.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        // The cast to T is unchecked and erased, so the original throwable itself is thrown. The
        // method never returns, and its RuntimeException return type lets callers write "throw
        // sneakyThrow(...)".
        throw (T) throwable;
    }

}
