// Stand-in for Infosec's TLS helper (cn.com.infosec.mobile.tls.TLSAndroidUtils, not on Maven Central): builds JSSE
// socket factories over the Bouncy Castle JSSE provider, trusting the given CA certificates (Base64 DER) and, for
// the dual-certificate form, presenting the keys of the sign and encryption PKCS#12 files.
package cn.com.infosec.mobile.tls;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

public final class TLSAndroidUtils {
    private TLSAndroidUtils() {}

    public static TrustManager createTrustManager(String[] certs) throws GeneralSecurityException, IOException {
        KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
        trustStore.load(null, null);
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        for (int i = 0; certs != null && i < certs.length; i++) {
            trustStore.setCertificateEntry("ca" + i,
                    cf.generateCertificate(new ByteArrayInputStream(Base64.decode(certs[i], Base64.NO_WRAP))));
        }
        TrustManagerFactory tmf = TrustManagerFactory.getInstance("X509", "BCJSSE");
        tmf.init(trustStore);
        return tmf.getTrustManagers()[0];
    }

    public static SSLSocketFactory createSSLSocketFactory(String protocol, String[] caList)
            throws GeneralSecurityException, IOException {
        return context(protocol, null, caList).getSocketFactory();
    }

    public static SSLSocketFactory createSSLSocketFactory(String protocol, String[] caList,
            InputStream signPfx, String signPassword, String signAlias,
            InputStream encPfx, String encPassword, String encAlias) throws GeneralSecurityException, IOException {
        List<KeyManager> keyManagers = new ArrayList<>();
        keyManagers.addAll(Arrays.asList(keyManagers(signPfx, signPassword)));
        keyManagers.addAll(Arrays.asList(keyManagers(encPfx, encPassword)));
        return context(protocol, keyManagers.toArray(new KeyManager[0]), caList).getSocketFactory();
    }

    private static KeyManager[] keyManagers(InputStream pfx, String password) throws GeneralSecurityException, IOException {
        char[] pass = password == null ? null : password.toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try {
            ks.load(pfx, pass);
        } finally {
            pfx.close();
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("PKIX", "BCJSSE");
        kmf.init(ks, pass);
        return kmf.getKeyManagers();
    }

    private static SSLContext context(String protocol, KeyManager[] keyManagers, String[] caList)
            throws GeneralSecurityException, IOException {
        SSLContext sslContext = SSLContext.getInstance(protocol, "BCJSSE");
        sslContext.init(keyManagers, new TrustManager[]{createTrustManager(caList)}, new SecureRandom());
        return sslContext;
    }
}
