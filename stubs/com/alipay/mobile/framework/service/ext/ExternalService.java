// Stand-in for the mPaaS framework's external service base (ExternalService): the framework creates the service
// with onCreate and ends it with onDestroy.
package com.alipay.mobile.framework.service.ext;

import android.os.Bundle;

public abstract class ExternalService {
    public abstract void onCreate(Bundle bundle);

    public abstract void onDestroy(Bundle bundle);
}
