/*
 * Holds the parameters of one resource request and the transport requests started for it.
 * Listeners are held weakly, so requests that have been collected are skipped, and notifyListeners
 * cancels each one still reachable.
 */
package app.valratec;

import com.alipay.android.phone.mobilecommon.dynamicrelease.aidl.request.IDynamicReleaseCallback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import transport.TransportRequest;

/**
 * 每一次启动请求的信息,每次启动请求都对应一个LaunchRequest.
 */
public class LaunchRequest {
    public List<Integer> idList;
    public List<String> resIds;
    public String trigger;
    public int when;
    public String location;
    public int token;
    public IDynamicReleaseCallback callback = null;
    public List<WeakReference<TransportRequest>> listeners = new ArrayList<>();

    /**
     * Both methods lock the same instance, so a listener added while cancellation is running waits
     * until the loop ends instead of changing the list under it. Entries are never removed.
     */
    public synchronized void notifyListeners() {
        for (WeakReference<TransportRequest> ref : listeners) {
            if (ref != null) {
                TransportRequest request = ref.get();
                if (request != null) {
                    request.cancel();
                }
            }
        }
    }

    public synchronized void addListener(TransportRequest transportRequest) {
        listeners.add(new WeakReference<TransportRequest>(transportRequest));
    }
}
