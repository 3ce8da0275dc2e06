/*
 * Forwards every NetworkDiagnoseService call to a delegate fetched once, at construction, from
 * a_2.f().i(). Only isCanDiagnose adds its own gating: it returns false when a_2.f().q(l1_2.a())
 * is false or when no delegate was obtained.
 */
package diagnose;

import com.alipay.mobile.common.transport.ext.a_2;
import com.alipay.mobile.common.transport.ext.diagnose.NetworkDiagnoseListener;
import com.alipay.mobile.common.transport.ext.diagnose.NetworkDiagnoseService;
import com.alipay.mobile.common.transport.utils.l1_2;

/**
 * 诊断服务的转代理
 * @see NetworkDiagnoseService
 *
 */
public class DiagnoseServiceProxy implements NetworkDiagnoseService {
    public NetworkDiagnoseService delegate;

    public DiagnoseServiceProxy(){
        this.delegate = a_2.f().i();
    }

    @Override
    public void addDiagnoseListener(NetworkDiagnoseListener listener) {
        delegate.addDiagnoseListener(listener);
    }

    @Override
    public void cancel() {
        delegate.cancel();
    }

    @Override
    public boolean isCanDiagnose() {
        // The q check runs before the null check, so it is consulted even when no delegate exists.
        if (!a_2.f().q(l1_2.a())) return false;
        if (delegate == null) return false;
        return delegate.isCanDiagnose();
    }

    @Override
    public void removeDiagnoseListener(NetworkDiagnoseListener listener) {
        // Unlike isCanDiagnose, this and the other forwarding methods skip the null check, so they
        // need a non-null delegate.
        delegate.removeDiagnoseListener(listener);
    }

    @Override
    public void startDiagnose() {
        delegate.startDiagnose();
    }
}
