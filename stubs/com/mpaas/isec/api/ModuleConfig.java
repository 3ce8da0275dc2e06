// Stand-in for the mPaaS ISec per-module TLS settings (ModuleConfig, obfuscated fields): a CA certificates (Base64),
// b dual-certificate check on, c TLS protocol, h the PFX settings.
package com.mpaas.isec.api;

public class ModuleConfig {
    public String[] a;
    public boolean b;
    public String c;
    public PFXBiConfig h;
}
