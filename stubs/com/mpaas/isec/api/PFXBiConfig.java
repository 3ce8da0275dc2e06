// Stand-in for the mPaaS ISec dual-certificate (GM) PFX settings (PFXBiConfig, obfuscated fields): a sign cert alias,
// b encryption cert alias, c sign cert password, d encryption cert password.
package com.mpaas.isec.api;

public class PFXBiConfig {
    public String a;
    public String b;
    public String c;
    public String d;
}
