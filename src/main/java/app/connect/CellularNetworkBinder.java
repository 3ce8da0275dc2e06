/*
 * Binds socket file descriptors from callers to the Network that a ConnectivityManager request
 * hands to CellularNetworkCallback, with one shared instance from getInstance holding that
 * network, the registration flag, a bound-socket count and a retained descriptor. Callers use
 * bindSocketUnderCellular or bindSocketUnderCellularWithFlags, directly or through the Timed
 * wrappers, and get 0 when the socket was bound and -1 otherwise. A connectType of zero or below
 * mostly starts or schedules the request instead of binding, so a later positive connectType finds
 * cellularNetwork set by onAvailable. unregisterNetworkCallback counts down and releases the
 * request at zero; resetCellularState clears everything at once.
 */
package app.connect;

import android.annotation.TargetApi;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.ParcelFileDescriptor;

import com.alipay.mobile.common.transport.utils.b0_2;
import com.alipay.mobile.common.transport.utils.d0_2;
import com.alipay.mobile.common.transport.utils.k0_2;
import com.alipay.mobile.common.transport.utils.l1_2;
import com.alipay.mobile.common.transport.utils.m0_2;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import app.processinfo.ProcessInfoHelper;
import network.CellularConfig;

public class CellularNetworkBinder {
    public static final String TAG;
    /**
     * Volatile so the unlocked first read in getInstance sees a fully built binder.
     */
    public static volatile CellularNetworkBinder instance;
    /**
     * Kept by bindSocketUnderCellularWithFlags, closed and replaced on its next bind attempt, and
     * closed by resetCellularState.
     */
    public ParcelFileDescriptor cellularFd;
    /**
     * Set by onAvailable and cleared by onLost, onUnavailable, resetCellularState and
     * unregistering at count zero; binding reads it only through getCellularNetwork.
     */
    public Network cellularNetwork;
    public ConnectivityManager connectivityManager;
    public CellularNetworkCallback networkCallback;
    /**
     * Both register methods return early while this is true, so at most one request is outstanding
     * at a time.
     */
    public boolean callbackRegistered;
    /**
     * Wall-clock millis of the last logged link change; starting at 0 makes the first change
     * always log.
     */
    public long lastLinkChangeMillis;
    /**
     * Raised on each successful bind, lowered once per unregisterNetworkCallback call that passes
     * its gates, zeroed by resetCellularState.
     */
    public int connCountOnCellular;

    public CellularNetworkBinder() {
        this.cellularNetwork = null;
        this.networkCallback = null;
        this.callbackRegistered = false;
        this.lastLinkChangeMillis = 0L;
        this.connCountOnCellular = 0;
        // The manager comes from the object l1_2.a() returns, the same object every gating check
        // below is given.
        this.connectivityManager = (ConnectivityManager) l1_2.a().getSystemService("connectivity");
        this.networkCallback = new CellularNetworkCallback();
    }

    /**
     * Double-checked locking: the lock is taken only while instance is null, and the second check
     * inside it stops two threads from each creating a binder.
     */
    public static CellularNetworkBinder getInstance() {
        CellularNetworkBinder binderInstance = instance;
        if (binderInstance == null) {
            synchronized (CellularNetworkBinder.class) {
                binderInstance = instance;
                if (instance == null) {
                    instance = new CellularNetworkBinder();
                    binderInstance = instance;
                }
            }
        }

        return binderInstance;
    }

    public final int bindSocketUnderCellular(final String host, final int fd, final int connectType) {
        // Gates run in order and each returns -1 without touching state: the CellularConfig
        // switch, d0_2.f0, m0_2.E, d0_2.J, a non-negative fd, then CellularConfig.isHostAllowed.
        if (!CellularConfig.isSwitchOn()) {
            b0_2.h(TAG, "bind cellular switch off");
            return -1;
        } else if (!d0_2.f0(l1_2.a())) {
            b0_2.h(TAG, "not push process, makeSocketUnderCellular return -1,process= " + ProcessInfoHelper.getProcessAlias2());
            return -1;
        } else if (!m0_2.E(l1_2.a())) {
            b0_2.h(TAG, "current not WIFI, ignore bind cellular");
            return -1;
        } else if (!d0_2.J(l1_2.a())) {
            b0_2.h(TAG, "current not at front desk, ignore bind cellular");
            return -1;
        } else if (fd < 0) {
            b0_2.h(TAG, "invaild fd = " + fd);
            return -1;
        } else if (!CellularConfig.isHostAllowed(host)) {
            b0_2.h(TAG, "host= " + host + ",not allow bind cellular");
            return -1;
        } else {
            b0_2.h(TAG, "makeSocketUnderCellular,host= " + host + ",fd= " + fd + ",index= " + connectType);

            // With delayed registration on, connectType 0 drops the host's connect info, schedules
            // a check 3200 ms later that requests the network only if ComplexConnectManager does
            // not allow cellular for the host, and returns -1; connectType 1 or more goes straight
            // to binding.
            if (CellularConfig.isDelayedRegisterEnabled()) {
                if (connectType <= 0) {
                    ComplexConnectManager.getInstance().removeConnectInfo(host);
                    k0_2.i(new Runnable() {
                        @Override
                        public void run() {
                            if (ComplexConnectManager.getInstance().isCellularAllowed(host)) {
                                b0_2.h(TAG, "host= " + host + " already connected, need not register");
                            } else {
                                registerNetworkCallback();
                            }

                        }
                    }, 3200L, TimeUnit.MILLISECONDS);
                    return -1;
                }
            } else {
                // With delayed registration off, connectType 0 returns -1 with nothing requested,
                // 1 requests the network now and returns -1, and 2 or more tries to bind.
                if (connectType <= 0) {
                    return -1;
                }

                if (connectType == 1) {
                    this.registerNetworkCallback();
                    return -1;
                }
            }

            // Read through the singleton, so the bind uses the network held by getInstance; null
            // means no onAvailable yet, a loss, or the m0_2.E check failing.
            Network cellularNetwork = getInstance().getCellularNetwork();
            if (cellularNetwork == null) {
                b0_2.h(TAG, "cellularNetwork is null");
                return -1;
            } else {
                try {
                    // fromFd works on a duplicate of fd, so closing it in the finally leaves the
                    // caller's socket open, and the binding, which belongs to the socket, stays in
                    // place.
                    ParcelFileDescriptor boundFd = ParcelFileDescriptor.fromFd(fd);
                    try {
                        cellularNetwork.bindSocket(boundFd.getFileDescriptor());
                    } finally {
                        boundFd.close();
                    }
                    // Taken under the same lock unregisterNetworkCallback uses, so increments and
                    // decrements do not interleave.
                    synchronized (this) {
                        ++this.connCountOnCellular;
                    }
                    ApnMonitorHelper.getInstance().showCellularToastIfNeeded();
                    b0_2.h(TAG, "cellularNetwork bindSocket success,connCountOnCellular= " + this.connCountOnCellular);
                    return 0;
                } catch (Throwable ex) {
                    b0_2.e(TAG, "makeSocketUnderCellular ex=" + ex.toString());
                    return -1;
                }
            }
        }
    }

    @TargetApi(23)
    public final int bindSocketUnderCellularWithFlags(final String host, final int fd, final int connectType, final boolean bindCellularOnCellular, final boolean bindCellularOnPortalWifi, final boolean outSet) {
        // All gating for this path is left to ApnMonitorHelper.canBindSocketToCellular, which gets
        // every argument; false returns -1 before any state changes.
        if (!ApnMonitorHelper.getInstance().canBindSocketToCellular(host, fd, connectType, bindCellularOnCellular, bindCellularOnPortalWifi, outSet)) {
            return -1;
        } else {
            b0_2.h(TAG, "makeSocketUnderCellular,host= " + host + ",fd= " + fd + ",index= " + connectType + ",bindCellularOnCellular= " + bindCellularOnCellular + ",bindCellularOnPortalWifi= " + bindCellularOnPortalWifi + ",outSet= " + outSet);
            // With connectType 0 and both portal and outSet false, a check is scheduled 1200 ms
            // later and -1 returned; with either flag true the timed request starts now and the
            // bind below is still tried, succeeding only if cellularNetwork was already set.
            if (connectType <= 0) {
                if (!bindCellularOnPortalWifi && !outSet) {
                    ComplexConnectManager.getInstance().removeConnectInfo(host);
                    k0_2.i(new Runnable() {
                        @Override
                        public void run() {
                            if (ComplexConnectManager.getInstance().isCellularAllowed(host)) {
                                b0_2.h(TAG, "host= " + host + " already connected, need not register, fd:" + fd);
                            } else {
                                // Passing the flag lets the request proceed even when m0_2.E
                                // fails.
                                registerNetworkCallbackWithTimeout(bindCellularOnCellular);
                            }

                        }
                    }, 1200L, TimeUnit.MILLISECONDS);
                    return -1;
                }

                b0_2.h(TAG, "try registerNetworkCallback on portal wifi");
                this.registerNetworkCallbackWithTimeout(bindCellularOnCellular);
            }

            Network cellularNetwork = getInstance().getCellularNetwork();
            if (cellularNetwork == null) {
                b0_2.h(TAG, "cellularNetwork is null");
                return -1;
            } else {
                try {
                    // Kept so resetCellularState can close it. Each call closes and replaces the
                    // previous one.
                    if (this.cellularFd != null) {
                        this.cellularFd.close();
                    }
                    this.cellularFd = ParcelFileDescriptor.fromFd(fd);
                    cellularNetwork.bindSocket(this.cellularFd.getFileDescriptor());
                    synchronized (this) {
                        ++this.connCountOnCellular;
                    }
                    ApnMonitorHelper.getInstance().showCellularToastIfNeeded();
                    b0_2.h(TAG, "cellularNetwork bindSocket success,connCountOnCellular= " + this.connCountOnCellular + ", fd:" + fd);
                    return 0;
                } catch (Throwable ex) {
                    b0_2.e(TAG, "makeSocketUnderCellular ex=" + ex.toString());
                    // A failed bind drops the request, network, count and retained descriptor, so
                    // the next register call requests afresh.
                    this.resetCellularState();
                    return -1;
                }
            }
        }

    }

    /**
     * This unregisters the callback if it is registered, clears local state and closes the stored
     * descriptor.
     */
    public final void resetCellularState() {
        try {
            // Unregistering is tried only when a request is marked outstanding; if it throws, the
            // exception is logged and the local state below is still cleared.
            if (this.callbackRegistered && this.networkCallback != null) {
                this.connectivityManager.unregisterNetworkCallback(this.networkCallback);
            }
        } catch (Throwable ex) {
            b0_2.e(TAG, "resetCellularNetworkParams ex=" + ex.toString());
        }
        this.cellularNetwork = null;
        this.callbackRegistered = false;
        this.connCountOnCellular = 0;

        try {
            if (this.cellularFd != null) {
                this.cellularFd.close();
                this.cellularFd = null;
            }
        } catch (Throwable ex) {
            b0_2.e(TAG, "resetCellularNetworkParams ex=" + ex.toString());
        }

    }

    public void scheduleNetworkCallbackCheck() {
        try {
            // The task only calls unregisterNetworkCallback, so each run takes one from
            // connCountOnCellular and releases the request when it reaches zero; k0_2.k is given 3
            // and 3 minutes, and a scheduling failure is only logged.
            k0_2.k(new Runnable() {
                @Override
                public void run() {
                    unregisterNetworkCallback();
                }
            }, 3L, 3L, TimeUnit.MINUTES);
        } catch (Throwable ex) {
            b0_2.e(TAG, "checkUnregisterNetworkCallback ex=" + ex.toString());
        }

    }

    public Network getCellularNetwork() {
        // Yields the stored network only while m0_2.E holds, the same check
        // bindSocketUnderCellular requires; otherwise null, which makes both bind paths return -1.
        if(m0_2.E(l1_2.a())) {
            return this.cellularNetwork;
        }
        return null;

    }

    public int bindSocketUnderCellularTimed(final String host, final int fd, final int connectType) {
        try {
            // The bind runs as a Callable submitted through k0_2.o and the caller waits at most 4
            // s; a timeout or any exception becomes -1, while a timed-out call is not cancelled
            // and may still bind later.
            Future<Integer> result = k0_2.o(new Callable<Integer>() {
                @Override
                public Integer call() {
                    return bindSocketUnderCellular(host, fd, connectType);
                }
            });
            return (Integer)result.get(4L, TimeUnit.SECONDS);
        } catch (Throwable ex) {
            b0_2.f(TAG, "makeSocketUnderCellular ex", ex);
            return -1;
        }
    }

    public int bindSocketUnderCellularWithFlagsTimed(final String host, final int fd, final int connectType, final boolean bindCellularOnCellular, final boolean bindCellularOnPortalWifi, final boolean outSet) {
        try {
            // Same 4 s bounded wait as bindSocketUnderCellularTimed, wrapped around the flagged
            // bind.
            Future<Integer> result = k0_2.o(new Callable<Integer>() {
                @Override
                public Integer call() {
                    return bindSocketUnderCellularWithFlags(host, fd, connectType, bindCellularOnCellular, bindCellularOnPortalWifi, outSet);
                }
            });
            return (Integer)result.get(4L, TimeUnit.SECONDS);
        } catch (Throwable ex) {
            b0_2.f(TAG, "makeSocketUnderCellular ex", ex);
            return -1;
        }
    }

    @TargetApi(21)
    public void registerNetworkCallback() {
        try {
            // A failing d0_2.P returns silently; the later gates log before returning.
            if (!d0_2.P(l1_2.a())) {
                return;
            }

            if (!CellularConfig.isSwitchOn()) {
                b0_2.h(TAG, "bind cellular off, ignore registerNetworkCallback");
                return;
            }

            // 多进程控制，当前进程
            if (!d0_2.f0(l1_2.a())) {
                b0_2.h(TAG, "not push process, ignore registerNetworkCallback,process= " + ProcessInfoHelper.getProcessAlias2());
                return;
            }

            // Requests are made only on API 26 and above, despite the API 21 annotation.
            if (Build.VERSION.SDK_INT < 26) {
                return;
            }

            // registerNetworkCallback只注册一次
            if (this.callbackRegistered) {
                b0_2.h(TAG, "already registerNetworkCallback,ignore");
                return;
            }

            // Built from transport type 0 and capability 12, the same request the timed variant
            // uses.
            NetworkRequest request = (new NetworkRequest.Builder()).addTransportType(0).addCapability(12).build();
            if (this.networkCallback != null) {
                b0_2.h(TAG, "registerNetworkCallback,apNetworkCallback= " + this.networkCallback.hashCode());
                // Set before the request so repeated calls return early. It is cleared by
                // unregisterNetworkCallback at a count of zero or below, by resetCellularState, or
                // by onUnavailable.
                this.callbackRegistered = true;
                // This request has no timeout, so it stays until unregisterNetworkCallback or
                // resetCellularState releases it.
                this.connectivityManager.requestNetwork(request, this.networkCallback);
            }

        } catch (Throwable ex) {
            b0_2.e(TAG, "registerNetworkCallback ex= " + ex.toString());
        }

    }

    @TargetApi(21)
    public void registerNetworkCallbackWithTimeout(boolean bindCellularOnCellular) {
        try {
            if (!d0_2.P(l1_2.a())) {
                return;
            }

            if (!CellularConfig.isSwitchOn()) {
                b0_2.h(TAG, "bind cellular off, ignore registerNetworkCallback");
                return;
            }

            // There is no d0_2.f0 gate here, and m0_2.E is required only when
            // bindCellularOnCellular is false.
            if (!bindCellularOnCellular && !m0_2.E(l1_2.a())) {
                b0_2.h(TAG, "current not WIFI, ignore registerNetworkCallback");
                return;
            }

            // The requestNetwork overload taking a millisecond timeout, used below, needs API 26.
            if (Build.VERSION.SDK_INT < 26) {
                b0_2.h(TAG, "SDK_INT=" + Build.VERSION.SDK_INT + ",ignore registerNetworkCallback");
                return;
            }

            // Returns without logging when a request is already outstanding.
            if (this.callbackRegistered) {
                return;
            }

            NetworkRequest request = (new NetworkRequest.Builder()).addTransportType(0).addCapability(12).build();
            if (this.networkCallback != null) {
                b0_2.h(TAG, "registerNetworkCallback,apNetworkCallback= " + this.networkCallback.hashCode());
                this.callbackRegistered = true;
                // 创建10s为超时时间的请求
                this.connectivityManager.requestNetwork(request, this.networkCallback, 10000);
            }

        } catch (Throwable ex) {
            b0_2.e(TAG, "registerNetworkCallback ex= " + ex.toString());
        }

    }

    /**
     * Gates mirror registerNetworkCallback, so a call that fails d0_2.f0 or the switch never
     * lowers the count.
     */
    public void unregisterNetworkCallback() {
        try {
            if (!d0_2.P(l1_2.a())) {
                return;
            }

            if (!CellularConfig.isSwitchOn()) {
                b0_2.h(TAG, "bind cellular off, ignore unregisterNetworkCallback");
                return;
            }

            if (!d0_2.f0(l1_2.a())) {
                b0_2.h(TAG, "not push process, ignore unregisterNetworkCallback,process= " + ProcessInfoHelper.getProcessAlias2());
                return;
            }

            if (Build.VERSION.SDK_INT < 26) {
                return;
            }

            if (!this.callbackRegistered) {
                b0_2.h(TAG, "has not registerNetworkCallback,ignore unregister");
                return;
            }

            // Two successful binds leave the count at 2; the first call lowers it to 1 and keeps
            // the request, the second lowers it to 0, releases it and clears cellularNetwork.
            if (this.networkCallback != null) {
                synchronized (this) {
                    --this.connCountOnCellular;
                    b0_2.h(TAG, "try unregister,connCountOnCellular= " + this.connCountOnCellular);
                    if (this.connCountOnCellular <= 0) {
                        this.connectivityManager.unregisterNetworkCallback(this.networkCallback);
                        this.callbackRegistered = false;
                        this.cellularNetwork = null;
                        b0_2.h(TAG, "unregisterNetworkCallback,apNetworkCallback= " + this.networkCallback.hashCode());
                    }
                }
            }

        } catch (Throwable ex) {
            b0_2.e(TAG, "unregisterNetworkCallback ex= " + ex.toString());
        }

    }

    static {
        TAG = "b";
    }

    @TargetApi(21)
    public class CellularNetworkCallback extends ConnectivityManager.NetworkCallback {
        @Override
        public void onAvailable(Network network) {
            super.onAvailable(network);
            CellularNetworkBinder.this.cellularNetwork = network;
            b0_2.h(CellularNetworkBinder.TAG, "onAvailable,network = " + network.toString());
        }

        @Override
        public void onLosing(Network network, int maxMsToLive) {
            // Only logged; the network stays usable until onLost.
            super.onLosing(network, maxMsToLive);
            b0_2.h(CellularNetworkBinder.TAG, "onLosing,network = " + network.toString() + ",maxMsToLive= " + maxMsToLive);
        }

        @Override
        public void onLost(Network network) {
            super.onLost(network);
            // Later binds return -1 from here on, but callbackRegistered stays set and the request
            // stays active, so a network can return through onAvailable without a new request.
            CellularNetworkBinder.this.cellularNetwork = null;
            b0_2.h(CellularNetworkBinder.TAG, "onLost,network = " + network.toString());
        }

        @Override
        public void onUnavailable() {
            super.onUnavailable();
            // Also reached when the 10 s timed request finds no network. The request is then
            // released, so callbackRegistered is reset and a later register call requests again.
            CellularNetworkBinder.this.callbackRegistered = false;
            CellularNetworkBinder.this.cellularNetwork = null;
            b0_2.h(CellularNetworkBinder.TAG, "onUnavailable");
        }

        @Override
        public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
            super.onCapabilitiesChanged(network, networkCapabilities);
        }

        @Override
        public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
            super.onLinkPropertiesChanged(network, linkProperties);
            long currMillis = System.currentTimeMillis();
            // Logging is throttled to once per 30 s: after a log at 100 s, a change at 110 s is
            // skipped and one at 131 s logs and moves the mark.
            if (currMillis - CellularNetworkBinder.this.lastLinkChangeMillis > TimeUnit.SECONDS.toMillis(30L)) {
                CellularNetworkBinder.this.lastLinkChangeMillis = currMillis;
                b0_2.h(CellularNetworkBinder.TAG, "onLinkPropertiesChanged network = " + network.toString() + ",linkProperties= " + linkProperties.toString());
            }

        }
    }
}
