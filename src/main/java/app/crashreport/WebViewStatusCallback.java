package app.crashreport;

import com.alipay.common.exception.collector.IHeaderCallback;
import com.alipay.mywebview.sdk_shell.multiprocess.WebViewManager;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class WebViewStatusCallback implements IHeaderCallback {

    @Override
    public void onRefresh(@NotNull Map<String, String> map) {
        map.put("lastCommittedUrl", WebViewManager.getInstance().getLastCommittedUrl());
        Map<String, String> coreStatus = WebViewManager.getInstance().getWebViewCoreStatus();
        if (coreStatus != null) {
            map.putAll(coreStatus);
        }

    }
}
