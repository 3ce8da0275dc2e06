// Stand-in for the mPaaS transport core's extension registry (obfuscated name a_2): i() is the diagnosis service,
// q(ctx) whether a diagnosis may run (there is a network). The stand-in's diagnosis engine has no probes: it can't
// diagnose, and starting one does nothing.
package com.alipay.mobile.common.transport.ext;

import android.content.Context;

import com.alipay.mobile.common.transport.ext.diagnose.NetworkDiagnoseListener;
import com.alipay.mobile.common.transport.ext.diagnose.NetworkDiagnoseService;
import com.alipay.mobile.common.transport.utils.m0_2;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class a_2 {
    private static final a_2 INSTANCE = new a_2();

    private final NetworkDiagnoseService service = new NetworkDiagnoseService() {
        private final List<NetworkDiagnoseListener> listeners = new CopyOnWriteArrayList<>();

        @Override
        public void addDiagnoseListener(NetworkDiagnoseListener listener) { listeners.add(listener); }

        @Override
        public void removeDiagnoseListener(NetworkDiagnoseListener listener) { listeners.remove(listener); }

        @Override
        public void cancel() {}

        @Override
        public boolean isCanDiagnose() { return false; }

        @Override
        public void startDiagnose() {}
    };

    public static a_2 f() { return INSTANCE; }

    public NetworkDiagnoseService i() { return service; }

    public boolean q(Context context) { return m0_2.c(context) != null; }
}
