/*
 * Stand-in for Ariver's ApiContext: the app and page a JS call came from.
 */
package com.alibaba.ariver.engine.api.bridge.model;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.Page;

public class ApiContext {
    private final App app;
    private final Page page;

    public ApiContext(App app, Page page) {
        this.app = app;
        this.page = page;
    }

    public App getApp() {
        return app;
    }

    public Page getPage() {
        return page;
    }
}
