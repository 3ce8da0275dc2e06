/*
 * Header callback that adds the last committed WebView URL and, when present, the child process
 * info entries to the map; those entries overwrite lastCommittedUrl if they share its key.
 */
package app.crashreport;

import com.alipay.common.exception.collector.IHeaderCallback;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

import webview.WebViewManager2;

public class WebViewStatusCallback implements IHeaderCallback {

    @Override
    public void onRefresh(@NotNull Map<String, String> map) {
        map.put("lastCommittedUrl", WebViewManager2.getInstance().getLastCommittedUrl());
        Map<String, String> coreStatus = WebViewManager2.getInstance().getChildProcessInfo();
        if (coreStatus != null) {
            map.putAll(coreStatus);
        }

    }
}
