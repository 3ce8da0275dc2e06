// Stand-in for the crash SDK's header callback: adds entries to a crash report's header.
package com.alipay.common.exception.collector;

import java.util.Map;

public interface IHeaderCallback {
    void onRefresh(Map<String, String> map);
}
