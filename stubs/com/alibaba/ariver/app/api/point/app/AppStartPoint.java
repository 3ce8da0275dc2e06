/*
 * Stand-in for the Ariver extension point called when a mini app starts; the container stand-in calls it on each
 * registered bridge extension that implements it.
 */
package com.alibaba.ariver.app.api.point.app;

import com.alibaba.ariver.app.api.App;

public interface AppStartPoint {
    void onAppStart(App app);
}
