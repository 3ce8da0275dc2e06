// Stand-in for Infosec's relocated BCJSSE provider (cn.com.bouncycastle.jsse.provider.BouncyCastleJsseProvider):
// hands on to the real Bouncy Castle JSSE provider (bctls), which registers as "BCJSSE".
package cn.com.bouncycastle.jsse.provider;

public class BouncyCastleJsseProvider extends org.bouncycastle.jsse.provider.BouncyCastleJsseProvider {
    public BouncyCastleJsseProvider(String config) {
        super(config);
    }
}
