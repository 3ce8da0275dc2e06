// Stand-in for the mPaaS transport core's network-cache switch (obfuscated name v0_2): s tells whether a request
// goes through the network cache: a GET whose "use-cache" value is true.
package com.alipay.mobile.common.transport.utils;

import com.alipay.mobile.common.transport.http.s_2;

public final class v0_2 {
    private v0_2() {}

    public static boolean s(s_2 request) {
        return "GET".equalsIgnoreCase(request.O()) && Boolean.parseBoolean(request.T("use-cache"));
    }
}
