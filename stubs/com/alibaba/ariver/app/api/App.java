/*
 * Stand-in for the Ariver container's App (one running mini app): its id, the params it was started with, the scene
 * params the container settles for it (kernel choice and the like), whether it is a mini app (VelreRia), and
 * exit(). The container stand-in (com.mpaas.mriver.api.integration.Mriver) makes these.
 */
package com.alibaba.ariver.app.api;

import android.os.Bundle;

public interface App {
    String getAppId();

    Bundle getStartParams();

    Bundle getSceneParams();

    boolean isVelreRia();

    void exit();
}
