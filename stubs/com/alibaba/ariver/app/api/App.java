/*
 * Stand-in for the Ariver container's App (one running mini app): its id, the params it was started with, and
 * exit(). The container stand-in (com.mpaas.mriver.api.integration.Mriver) makes these.
 */
package com.alibaba.ariver.app.api;

import android.os.Bundle;

public interface App {
    String getAppId();

    Bundle getStartParams();

    void exit();
}
