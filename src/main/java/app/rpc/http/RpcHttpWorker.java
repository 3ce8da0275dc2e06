/*
 * Adds RPC handling to the u_2 worker. The constructor and K0 decide on self-encryption. x adds
 * the protocol headers RpcId, TRACEID, Retryable2, the encryption markers and rpc-attr-version. r1
 * may switch the link type o.o to 2 or 4. a0 sends DTN-enabled requests through DtnRpcClient. For
 * 200 responses to requests that pass H0, d1 reads Retryable2, x-mgs-rpc-attr and gwType back from
 * the response, updating the w0_2 retry state, RpcAttrCache and monitor fields; g1 writes further
 * monitor fields. The rpc-attr version that x sends is looked up under the same "AppId_p0()" key
 * that processRpcServerAttr stores, so a server reply shapes later requests.
 */
package app.rpc.http;

import android.text.TextUtils;

import com.alipay.mobile.common.transport.config.TransportConfigureItem;
import com.alipay.mobile.common.transport.http.o_2;
import com.alipay.mobile.common.transport.http.s_2;
import com.alipay.mobile.common.transport.http.u_2;
import com.alipay.mobile.common.transport.monitor.a_2;
import com.alipay.mobile.common.transport.utils.b0_2;
import com.alipay.mobile.common.transport.utils.d0_2;
import com.alipay.mobile.common.transport.utils.i;
import com.alipay.mobile.common.transport.utils.l1_2;
import com.alipay.mobile.common.transport.utils.t0_2;
import com.alipay.mobile.common.transport.utils.w0_2;

import java.util.Map;

import app.transport.config.ConfigManager;
import app.device.DeviceInfoUtil;
import encrypt.SelfEncryptHelper;
import encrypt.SelfEncryptSwitch;
import ipc.IpcBlacklist;
import network.CellularConfig;
import rpcattr.RpcAttr;
import rpcattr.RpcAttrCache;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.protocol.HttpContext;

public class RpcHttpWorker extends u_2 {
    /**
     * Sets o.p to 1, which r1 checks before any link-type switch. When K0 says to self-encrypt,
     * requests whose e0() is true get a helper built from m0() and initialised, and other requests
     * get a default helper. The return after init keeps the default helper from replacing the
     * initialised one.
     */
    public RpcHttpWorker(o_2 baseWorkerFactory, s_2 httpUrlRequest) {
        super(baseWorkerFactory, httpUrlRequest);
        o.p = 1;
        boolean isEncrypted = httpUrlRequest.e0();
        if (K0()) {
            if (isEncrypted) {
                this.F = new SelfEncryptHelper(httpUrlRequest.m0());
                ((SelfEncryptHelper) this.F).init(httpUrlRequest.K(), httpUrlRequest.c0());
                return;
            }
            this.F = new SelfEncryptHelper();
        }
    }

    /**
     * Exceptions from w0_2 are logged, so a failing update never breaks response handling.
     */
    public static void enableApi(String str) {
        try {
            w0_2.g().e(str);
        } catch (Throwable th) {
            b0_2.g("HttpWorker", th);
        }
    }

    public static void disableApi(String str) {
        try {
            w0_2.g().i(str);
        } catch (Throwable th) {
            b0_2.g("HttpWorker", th);
        }
    }

    /**
     * Records the Result-Status header of the stored response x under GW_RS; nothing is written
     * when there is no response or the header is empty.
     */
    private void putResultStatus() {
        HttpResponse httpResponse = this.x;
        if (httpResponse == null) {
            return;
        }
        try {
            Header firstHeader = httpResponse.getFirstHeader("Result-Status");
            String str = "";
            if (firstHeader != null) {
                str = firstHeader.getValue();
            }
            if (!TextUtils.isEmpty(str)) {
                i.g(o.c(), "GW_RS", str);
            }
        } catch (Throwable th) {
            b0_2.l("HttpWorker", "[putMonitorLogOfResponseHeader] Exception = " + th.toString());
        }
    }

    /**
     * Writes nothing unless H0() is true. isNewPro, aixSize and aixCost are written only when the
     * s0() header equals "application/rpc-ext". SLEN=T is written for self-encrypted requests, and
     * RPC_SOURCE only when it is non-empty.
     */
    private void putRpcInfo() {
        if (!H0()) {
            return;
        }
        Header header = s0();
        if (!(this.c == null || header == null || !TextUtils.equals(header.getValue(), "application/rpc-ext"))) {
            i.g(o.c(), "isNewPro", "T");
            Map<String, String> map = o.g;
            if (map != null) {
                String str = map.get("aixSize");
                String str2 = o.g.get("aixCost");
                i.g(o.c(), "aixSize", str);
                i.g(o.c(), "aixCost", str2);
            }
        }
        if (K0()) {
            i.g(o.c(), "SLEN", "T");
        }
        Map<String, String> map2 = o.g;
        if (map2 != null) {
            String str3 = map2.get("RPC_SOURCE");
            if (!TextUtils.isEmpty(str3)) {
                i.g(o.c(), "RPC_SOURCE", str3);
            }
        }
    }

    /**
     * Null or empty values become "-" so that each trace field keeps its position between the
     * semicolons.
     */
    public static String emptyToDash(String str) {
        return TextUtils.isEmpty(str) ? "-" : str;
    }

    /**
     * "1" enables the API and "0" disables it; any other value, including null, leaves the retry
     * state unchanged.
     */
    public static void handleRetryable(String str, String str2) {
        if (TextUtils.equals(str, "1")) {
            enableApi(str2);
        } else if (TextUtils.equals(str, "0")) {
            disableApi(str2);
        }
    }

    /**
     * Applies the server's Retryable2 header to the p0() entry. It is skipped when the header is
     * absent or p0() is empty, and errors are logged rather than thrown.
     */
    private void processRetryable(HttpResponse httpResponse) {
        try {
            Header firstHeader = httpResponse.getFirstHeader("Retryable2");
            if (firstHeader == null) {
                return;
            }
            String value = firstHeader.getValue();
            b0_2.b("HttpWorker", "response header [retryable] = " + value);
            String operationType = p0();
            if (TextUtils.isEmpty(operationType)) {
                b0_2.b("HttpWorker", "operationType is null,not rpc");
                return;
            }
            handleRetryable(value, operationType);
        } catch (Throwable th) {
            b0_2.f("HttpWorker", "processRetry ", th);
        }
    }

    /**
     * Acts only when ERROR has been recorded and U_ERR_CODE has not, so an existing unified code
     * is never overwritten. The code is a_2.a_3.n joined by "_" to one of three suffixes: b_2.b
     * when c.d() is true, b_2.c when the error mentions the failed login refresh check, and b_2.a
     * otherwise.
     */
    public final void putUnifiedErrorCode() {
        String error = i.b(o.c(), "ERROR");
        if (!TextUtils.isEmpty(error) && TextUtils.isEmpty(i.b(o.c(), "U_ERR_CODE"))) {
            String str;
            if (this.c.d()) {
                str = a_2.a_3.n + "_" + a_2.b_2.b;
            } else {
                String str2 = a_2.a_3.n + "_" + a_2.b_2.a;
                if (error.contains("Login refresh check don't pass")) {
                    str = a_2.a_3.n + "_" + a_2.b_2.c;
                } else {
                    str = str2;
                }
            }
            i.g(o.c(), "U_ERR_CODE", str);
        }
    }

    /**
     * Writes "-" when the header is absent, so gwType is always present after a call that does not
     * throw.
     */
    public final void processGwType(HttpResponse httpResponse) {
        try {
            Header firstHeader = httpResponse.getFirstHeader("gwType");
            if (firstHeader == null) {
                i.g(o.c(), "gwType", "-");
                return;
            }
            String value = firstHeader.getValue();
            b0_2.b("HttpWorker", "response header [gwType] = " + value);
            i.g(o.c(), "gwType", value);
        } catch (Throwable th) {
            b0_2.e("HttpWorker", "processGwType ex= " + th.toString());
        }
    }

    /**
     * Uses the request's "id" parameter when it parses as an integer; for example, "17" gives 17.
     * A missing, empty or non-numeric value, such as "abc", falls through to the next generated
     * id; a parse failure is logged first.
     */
    public final int getRpcId() {
        try {
            s_2 httpUrlRequest = q0();
            if (!(httpUrlRequest == null || TextUtils.isEmpty(httpUrlRequest.T("id")))) {
                return Integer.valueOf(httpUrlRequest.T("id")).intValue();
            }
        } catch (Throwable th) {
            b0_2.e("HttpWorker", "getRpcIdInner ex= " + th.toString());
        }
        return RpcIdGenerator.nextId();
    }

    /**
     * GO_SPDY_APIS is a comma-separated list matched exactly, with no trimming. With "a.x, b.y",
     * p0() "b.y" does not match because of the leading space.
     */
    public final boolean isGoSpdyApi() {
        String stringValue = ConfigManager.getInstance().getStringValue(TransportConfigureItem.GO_SPDY_APIS);
        if (TextUtils.isEmpty(stringValue)) {
            return false;
        }
        String operationType = p0();
        for (String str : stringValue.split(",")) {
            if (TextUtils.equals(str, operationType)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Applies only when c.i0() is true and the device id passes the d0_2.D check against the
     * BGRPC_GO_SPDY_GRAY config. It then sets o.o to 4 when the SPDY long link is enabled and 2
     * otherwise.
     */
    public final void checkBgrpcGoSpdy() {
        try {
            if (this.c.i0()) {
                String stringValue = ConfigManager.getInstance().getStringValue(TransportConfigureItem.BGRPC_GO_SPDY_GRAY);
                if (d0_2.D(DeviceInfoUtil.getDeviceId2(), stringValue)) {
                    if (CellularConfig.isSpdyLongLinkEnabled()) {
                        o.o = 4;
                    } else {
                        o.o = 2;
                    }
                    b0_2.b("HttpWorker", "bgrpc go spdy,API:" + p0() + ",linkType= " + o.o);
                }
            }
        } catch (Throwable th) {
            b0_2.g("HttpWorker", th);
        }
    }

    /**
     * DTN-enabled requests always get false here; all other requests defer to the base class.
     */
    @Override
    public boolean G0() {
        if (q0() instanceof DtnRequest) {
            DtnRequest dtnRequest = (DtnRequest) q0();
            if (dtnRequest.getDtnEnabled()) {
                return false;
            }
        }
        return super.G0();
    }

    /**
     * Same link-type switch, gated by IPC_ERROR_ALL_RPC_GO_SPDY and by IpcBlacklist.isBlocked().
     * It also sets o.N.
     */
    public final void checkGlobalGoSpdy() {
        String stringValue = ConfigManager.getInstance().getStringValue(TransportConfigureItem.IPC_ERROR_ALL_RPC_GO_SPDY);
        String deviceId2 = DeviceInfoUtil.getDeviceId2();
        if (d0_2.D(deviceId2, stringValue)) {
            if (IpcBlacklist.isBlocked()) {
                this.o.N = true;
                if (CellularConfig.isSpdyLongLinkEnabled()) {
                    this.o.o = 4;
                } else {
                    this.o.o = 2;
                }
                b0_2.b("HttpWorker", "globalRpcGoSpdy,API= " + p0() + ",linkType= " + this.o.o);
            }
        }
    }

    /**
     * Requests whose e0() is true self-encrypt only when m0() holds and the request is in the
     * gateway whitelist. Otherwise every gate must pass: the global switch, H0, a method other
     * than GET, the need switch and the whitelist. After that, default-global mode encrypts unless
     * c.n0() is set, and opt-in mode encrypts only if c.o0() is set. Any exception yields false.
     * Both the constructor and x call this, so the helper choice and the encryption headers stay
     * in step.
     */
    @Override
    public boolean K0() {
        boolean result;
        try {
            if (q0().e0()) {
                return q0().m0() && SelfEncryptSwitch.isInGwWhiteList(this.c);
            }
            if (!SelfEncryptSwitch.isRpcSelfEncryptOn()) {
                b0_2.b("HttpWorker", "rpcSelfEncryptSwitch is off");
                return false;
            }
            boolean equals = TextUtils.equals(this.c.O(), "GET");
            if (d0_2.L(this.b)) {
                b0_2.b("HttpWorker", "isRpc: " + H0() + " ,isGetMethod: " + equals + " ,isNeedSelfEncrypt: " + SelfEncryptSwitch.isNeedSelfEncrypt() + " ,isInGwWhiteList: " + SelfEncryptSwitch.isInGwWhiteList(this.c) + " ,isDefaultGlobalCrypt: " + SelfEncryptSwitch.isDefaultGlobalCrypt());
            }
            if (!H0() || equals || !SelfEncryptSwitch.isNeedSelfEncrypt() || !SelfEncryptSwitch.isInGwWhiteList(this.c)) {
                return false;
            }
            if (SelfEncryptSwitch.isDefaultGlobalCrypt()) {
                result = !this.c.n0();
                b0_2.b("HttpWorker", "isDisableEncrypt: " + this.c.n0() + " ,result: " + result);
            } else {
                result = this.c.o0();
                b0_2.b("HttpWorker", "isEnableEncrypt: " + this.c.o0() + " ,result: " + result);
            }
            return result;
        } catch (Throwable th) {
            b0_2.e("HttpWorker", "isUseSelfEncrypt ex:" + th.toString());
            return false;
        }
    }

    @Override
    public void S0() {
        T0(w0());
    }

    /**
     * DTN-enabled requests go through the DtnRpcClient singleton, which expects NET_CONTEXT and
     * originRequest in the context; everything else uses the base path.
     */
    @Override
    public HttpResponse a0(HttpHost httpHost, HttpRequest httpRequest, HttpContext httpContext) throws Exception {
        if (q0() instanceof DtnRequest) {
            DtnRequest dtnRequest = (DtnRequest) q0();
            if (dtnRequest.getDtnEnabled()) {
                return DtnRpcClient.getInstance().execute(httpRequest, httpHost, httpContext);
            }
        }
        return super.a0(httpHost, httpRequest, httpContext);
    }

    /**
     * Only 200 responses to requests that pass H0 are processed. The retry header, the attr cache
     * and gwType are handled in that order, and each step catches its own errors.
     */
    @Override
    public void d1(s_2 httpUrlRequest, HttpResponse httpResponse) {
        if (!H0()) {
            return;
        }
        if (httpResponse == null) {
            return;
        }
        if (httpResponse.getStatusLine().getStatusCode() != 200) {
            return;
        }
        processRetryable(httpResponse);
        processRpcServerAttr(httpUrlRequest, httpResponse);
        processGwType(httpResponse);
    }

    /**
     * All three writers share one catch, so an exception in putRpcInfo also skips the
     * result-status and error-code entries.
     */
    @Override
    public void g1() {
        try {
            putRpcInfo();
            putResultStatus();
            putUnifiedErrorCode();
        } catch (Throwable th) {
            b0_2.e("HttpWorker", "putSubCommonMonitor ex=" + th.toString());
        }
    }

    /**
     * Same switch, gated by IPC_ERROR_GO_SPDY and by p0() being on the IPC blacklist. It also sets
     * o.M.
     */
    public final void checkIpcBlackGoSpdy() {
        String stringValue = ConfigManager.getInstance().getStringValue(TransportConfigureItem.IPC_ERROR_GO_SPDY);
        String deviceId2 = DeviceInfoUtil.getDeviceId2();
        if (d0_2.D(deviceId2, stringValue)) {
            if (IpcBlacklist.isBlacklisted(p0())) {
                this.o.M = true;
                if (CellularConfig.isSpdyLongLinkEnabled()) {
                    this.o.o = 4;
                } else {
                    this.o.o = 2;
                }
                b0_2.b("HttpWorker", "IPC black rpc go spdy,API= " + p0() + ",linkType= " + this.o.o);
            }
        }
    }

    /**
     * Runs only when o.p is 1, as the constructor sets it. The three checks may each set o.o, and
     * with the same cellular config they all write the same value. The final list-based switch is
     * skipped when the d0_2.Y check passes and the URL lacks the listed domain.
     */
    @Override
    public void r1() {
        try {
            if (this.o.p != 1) {
                return;
            }
            checkBgrpcGoSpdy();
            checkIpcBlackGoSpdy();
            checkGlobalGoSpdy();
            if (!isGoSpdyApi()) {
                return;
            }
            if (d0_2.Y(t0_2.j().f(l1_2.a())) && !q0().a0().contains("alipay.com")) {
                return;
            }
            if (CellularConfig.isSpdyLongLinkEnabled()) {
                this.o.o = 4;
            } else {
                this.o.o = 2;
            }
            b0_2.b("HttpWorker", "inSpdyRpcList,API:" + p0() + ",linkType=" + this.o.o);
        } catch (Throwable th) {
            b0_2.e("HttpWorker", "specialRpcGoSpdy ex:" + th.toString());
        }
    }

    /**
     * Returns "-;-;-" when there is no request and "" on exception. Otherwise it returns two
     * fields; for example, an empty operationType with UUID "u1" gives "-;u1".
     */
    @Override
    public String w0() {
        try {
            s_2 httpUrlRequest = q0();
            if (httpUrlRequest == null) {
                return "-;-;-";
            }
            String str = emptyToDash(httpUrlRequest.T("operationType")) + ";" + emptyToDash(httpUrlRequest.T("UUID"));
            b0_2.h("HttpWorker", "getTraceInfo: " + str);
            return str;
        } catch (Throwable th) {
            b0_2.f("HttpWorker", "[getTraceInfo] getTraceInfo Exception = " + th.toString(), th);
            return "";
        }
    }

    /**
     * TRACEID is o.e plus "_" plus the RpcId; for example, "t1" with id 17 becomes "t1_17". o.e is
     * overwritten with that value, so a second call would append again. When rpc-attr is enabled
     * but the AppId header is missing, the method returns without adding rpc-attr-version.
     */
    @Override
    public void x() {
        try {
            if (!H0()) {
                return;
            }
            int rpcId = getRpcId();
            u0().setHeader("RpcId", String.valueOf(rpcId));
            String str = this.o.e + "_" + rpcId;
            this.o.e = str;
            u0().setHeader("TRACEID", this.o.e);
            b0_2.b("HttpWorker", "TRACEID:" + str);
            boolean isMockTest = q0().r0() && TextUtils.equals(p0(), "alipay.mock.test4");
            if (w0_2.g().h(p0(), q0().C) || isMockTest) {
                u0().addHeader("Retryable2", "1");
            } else {
                u0().addHeader("Retryable2", "0");
            }
            if (K0()) {
                u0().addHeader("x-mgs-encryption", "1");
                u0().addHeader("X-Content-Encoding", "mgss");
            }
            if (CellularConfig.isRpcAttrEnabled()) {
                Header firstHeader = u0().getFirstHeader("AppId");
                if (firstHeader == null) {
                    return;
                }
                // The lookup key, "AppId_p0()", matches the key that processRpcServerAttr stores.
                // A cache miss sends version "0".
                RpcAttr rpcAttr = RpcAttrCache.getInstance().get(firstHeader.getValue() + "_" + p0());
                if (rpcAttr == null) {
                    u0().addHeader("rpc-attr-version", "0");
                } else {
                    u0().addHeader("rpc-attr-version", String.valueOf(rpcAttr.getVersion()));
                }
            }
        } catch (Throwable th) {
            b0_2.e("HttpWorker", "addRpcProtocolHeaders ex= " + th.toString());
        }
    }

    /**
     * Stores the server's x-mgs-rpc-attr value under "AppId_p0()" for x to read on later requests.
     * A missing AppId header on the request throws here, and that exception is logged like any
     * other.
     */
    public final void processRpcServerAttr(s_2 httpUrlRequest, HttpResponse httpResponse) {
        try {
            String operationType = p0();
            if (TextUtils.isEmpty(operationType)) {
                return;
            }
            Header firstHeader = httpResponse.getFirstHeader("x-mgs-rpc-attr");
            if (firstHeader == null) {
                return;
            }
            String value = firstHeader.getValue();
            if (TextUtils.isEmpty(value)) {
                return;
            }
            RpcAttrCache.getInstance().put(httpUrlRequest.C().getFirstHeader("AppId").getValue() + "_" + operationType, value);
        } catch (Throwable th) {
            b0_2.e("HttpWorker", "processRpcServerAttr ex=" + th.toString());
        }
    }
}
