// Stand-in for the mPaaS transport core's IP-stack probe (obfuscated name z_2): b() is 0 without an address,
// 1 with IPv4 only, 2 with IPv6 only, 3 with both (global addresses of the up interfaces).
package com.alipay.mobile.common.transport.utils;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public final class z_2 {
    private z_2() {}

    public static int b() {
        boolean v4 = false;
        boolean v6 = false;
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!ni.isUp() || ni.isLoopback()) {
                    continue;
                }
                for (InetAddress a : Collections.list(ni.getInetAddresses())) {
                    if (a.isLinkLocalAddress() || a.isLoopbackAddress()) {
                        continue;
                    }
                    v4 |= a instanceof Inet4Address;
                    v6 |= a instanceof Inet6Address;
                }
            }
        } catch (Exception e) {
            return 0;
        }
        return (v4 ? 1 : 0) + (v6 ? 2 : 0);
    }
}
