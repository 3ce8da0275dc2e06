/*
 * Stand-in for Mriver's MriverApp: the stack of running mini apps, bottom first. An app leaves the stack when it
 * has exited; exit() finishes it and its page host on the main thread, as closing its activity would.
 */
package com.mpaas.mriver.api.app;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.Page;
import com.mpaas.mriver.api.engine.MriverEngine;
import com.mpaas.mriver.api.integration.MriverAppActivity;

import java.util.Stack;

public class MriverApp {
    private static final Stack<App> APP_STACK = new Stack<>();

    public static Stack<App> getAppStack() {
        return APP_STACK;
    }

    /** Called by the container (Mriver.startApp) to run an app. */
    public static App push(String appId, Bundle startParams) {
        RunningApp app = new RunningApp(appId, startParams);
        synchronized (APP_STACK) {
            APP_STACK.push(app);
        }
        MriverEngine.onAppStart(app);
        return app;
    }

    /** The page an app shows: the one its start params name. */
    public static Page getPage(App app) {
        return app instanceof RunningApp ? ((RunningApp) app).page : null;
    }

    private static final class RunningApp implements App {
        private final String appId;
        private final Bundle startParams;
        private final Bundle sceneParams = new Bundle();
        private final Page page;
        private boolean exiting;

        RunningApp(String appId, Bundle startParams) {
            this.appId = appId;
            this.startParams = startParams;
            final Bundle pageParams = new Bundle(startParams);
            this.page = new Page() {
                @Override
                public App getApp() {
                    return RunningApp.this;
                }

                @Override
                public Bundle getStartParams() {
                    return pageParams;
                }
            };
        }

        @Override
        public String getAppId() {
            return appId;
        }

        @Override
        public Bundle getStartParams() {
            return startParams;
        }

        @Override
        public Bundle getSceneParams() {
            return sceneParams;
        }

        @Override
        public boolean isVelreRia() {
            return true;
        }

        @Override
        public void exit() {
            if (exiting) {
                return;
            }
            exiting = true;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    boolean last;
                    synchronized (APP_STACK) {
                        APP_STACK.remove(RunningApp.this);
                        last = APP_STACK.isEmpty();
                    }
                    MriverAppActivity.close(RunningApp.this);
                    if (last) {
                        MriverEngine.onAllAppsExited();
                    }
                }
            });
        }
    }
}
