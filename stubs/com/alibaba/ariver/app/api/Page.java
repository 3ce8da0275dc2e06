/*
 * Stand-in for the Ariver container's Page (one page of a running mini app).
 */
package com.alibaba.ariver.app.api;

import android.os.Bundle;

public interface Page {
    App getApp();

    Bundle getStartParams();
}
