// Stand-in for AndFix's Compat: which VM runs (ART on every Android this app supports).
package com.alipay.euler.andfix;

public class Compat {
    public enum VM { ART, DALVIK }

    public static VM getAndFixVM() {
        String v = System.getProperty("java.vm.version", "2");
        return v.startsWith("1.") ? VM.DALVIK : VM.ART;
    }
}
