/*
 * Builds TLS socket factories, trust managers and wrapped SSL sockets from the static settings in
 * TlsConfig. init must run first: it stores the Android Context and registers the Bouncy Castle
 * providers that the "BC" and "BCJSSE" lookups rely on. There are two routes:
 * createDefaultSocketFactory and createSocketFactory delegate to TLSAndroidUtils, optionally
 * reading sign.pfx and enc.pfx from the app assets, while createCertSocketFactory assembles an
 * SSLContext itself from the CA strings and an optional PfxConfig. connectSocket and
 * createSocketWithCerts wrap an existing socket through one route each.
 */
package net.ralmero;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Base64;

import cn.com.bouncycastle.jsse.provider.BouncyCastleJsseProvider;
import cn.com.infosec.mobile.tls.TLSAndroidUtils;

import com.mpaas.isec.api.ModuleConfig;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509KeyManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

import netutil.LogUtil2;
import net.socket.ConfigLayeredSocketFactory;

/**
 * 创建ssl通道工厂类
 *
 */
public class SslFactory {

    /**
     * Set by init; createSocketFactory, createDefaultSocketFactory and createSocketFactoryForKey
     * throw IllegalAccessException while it is still null.
     */
    public static Context context;

    /**
     * 创建默认的keyManager
     */
    public static final KeyManager createDefaultKeyManager() throws KeyManagementException {
        // Initialises with no key store and no password; the three checked failures are rewrapped
        // as KeyManagementException so callers handle a single type.
        try {
            KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory
                    .getDefaultAlgorithm());
            factory.init(null, null);
            return selectX509KeyManager(factory.getKeyManagers());
        } catch (NoSuchAlgorithmException e) {
            throw new KeyManagementException(e);
        } catch (UnrecoverableKeyException e) {
            throw new KeyManagementException(e);
        } catch (KeyStoreException e) {
            throw new KeyManagementException(e);
        }
    }

    /**
     * 通过ssl工厂类和原socket创建ssl socket
     *
     * @param sslSocketFactory
     * @param socket           建立socket
     * @param host             目标主机
     * @param port             目标端口号
     * @param autoClose        自动关闭原socket
     */
    public static SSLSocket wrapSocket(SSLSocketFactory sslSocketFactory, Socket socket,
                                       String host, int port, boolean autoClose) throws IOException {
        LogUtil2.log("[getSocketFactory]", "start create sslSocket");
        // Layers TLS over an already connected socket; with autoClose true, closing the returned
        // SSL socket also closes the underlying one.
        return (SSLSocket) sslSocketFactory.createSocket(socket, host, port, autoClose);
    }

    public static final X509KeyManager selectX509KeyManager(KeyManager[] keyManagers)
            throws KeyManagementException {
        // Returns the first X509KeyManager in array order; an empty array, or one holding none,
        // throws with the array contents in the message.
        for (KeyManager keyManager : keyManagers) {
            if (keyManager instanceof X509KeyManager) {
                return (X509KeyManager) keyManager;
            }
        }
        throw new KeyManagementException("Failed to find an X509KeyManager in "
                + Arrays.toString(keyManagers));
    }

    /**
     * 解析证书文件
     *
     * @param certString 字符串格式的证书
     * @return X509CERT类型的证书
     * @throws CertificateException
     */
    public static X509Certificate parseCertificate(String certString)
            throws CertificateException {
        // Decodes the Base64 text to bytes and parses them as X.509; bad Base64 makes
        // Base64.decode throw IllegalArgumentException, while malformed certificate bytes raise
        // CertificateException.
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        return (X509Certificate) cf
                .generateCertificate(new ByteArrayInputStream(Base64.decode(certString,
                        Base64.NO_WRAP)));
    }

    public static LayeredSocketFactory createLayeredSocketFactory(final ModuleConfig config, final LayeredSocketFactory layeredSocketFactory, final Context context) throws IllegalAccessException,
            GeneralSecurityException,
            IOException {
        return new ConfigLayeredSocketFactory(config, layeredSocketFactory, context);
    }

    public static SSLSocketFactory createCertSocketFactory() throws CertificateException, KeyStoreException,
            IOException, NoSuchAlgorithmException, NoSuchProviderException,
            KeyManagementException, UnrecoverableKeyException, IllegalAccessException {
        // Throws NullPointerException at the loop below if no CA certificates were set;
        // createSocketWithCerts checks for this before calling.
        String[] certStrings = TlsConfig.getCaCerts();
        KeyStore trustStore;
        TrustManagerFactory trustManagerFactory;
        SSLContext sslContext;

        CertificateFactory cert = CertificateFactory.getInstance("X.509");
        trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
        // load(null, null) creates an empty in-memory key store; without it, setCertificateEntry
        // would throw KeyStoreException because the store is uninitialised.
        trustStore.load(null, null);
        for (int i = 0; i < certStrings.length; i++) {
            X509Certificate x509Certificate = (X509Certificate) cert
                    .generateCertificate(new ByteArrayInputStream(Base64.decode(certStrings[i],
                            Base64.NO_WRAP)));
            // Entries are named by position, so three CA strings become ca0, ca1 and ca2 and none
            // overwrites another.
            trustStore.setCertificateEntry("ca" + i, x509Certificate);
            LogUtil2.log("[getSocketFactory]", "get trust:" + certStrings[i]);
        }

        // Stays null unless doubleCheck is on and a PfxConfig is set; SSLContext.init then falls
        // back to the default key managers of the installed providers.
        KeyManager[] keyManagers = null;
        if (TlsConfig.isDoubleCheck()) {
            LogUtil2.log("[getSocketFactory]", "start double check config");
            // Obtained before the config is checked, so an unknown algorithm or a missing BCJSSE
            // provider fails even when getDoubleCheckConfig returns null.
            KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(TlsConfig.getKeyManagerAlgorithm(),
                    "BCJSSE");
            PfxConfig doubleCheckConfig = TlsConfig.getDoubleCheckConfig();
            if (doubleCheckConfig != null) {
                // All four parts are required; a missing one throws IllegalAccessException naming
                // it, checked in the order encrypt key, encrypt cert, sign cert, sign key.
                if (doubleCheckConfig.encryptPrivateKey == null) {
                    throw new IllegalAccessException("config double verify without encrypt cert private key!!");
                }
                if (doubleCheckConfig.encryptCert == null) {
                    throw new IllegalAccessException("config double verify without encrypt cert!!");
                }
                if (doubleCheckConfig.signCert == null) {
                    throw new IllegalAccessException("config double verify without sign cert!!");
                }
                if (doubleCheckConfig.signPrivateKey == null) {
                    throw new IllegalAccessException("config double verify without signCert cert private key");
                }
                // A null or empty password leaves keyPass null rather than an empty array; the
                // same keyPass protects both key entries and is given to the key manager factory.
                char[] keyPass = null;
                if (!TextUtils.isEmpty(doubleCheckConfig.password)) {
                    keyPass = doubleCheckConfig.password.toCharArray();
                }
                X509Certificate signCert = SslFactory.parseCertificate(doubleCheckConfig.signCert);
                X509Certificate encryptCert = SslFactory.parseCertificate(doubleCheckConfig.encryptCert);
                //配置国密证书
                KeyStore keyStoreSign = KeyStore.getInstance("BKS", new BouncyCastleProvider());
                // Each call builds a fresh BKS store with a new BouncyCastleProvider instance, so
                // no key material is kept between calls.
                keyStoreSign.load(null, null);
                // The chain holds just the leaf certificate parsed above, stored under signAlias.
                keyStoreSign.setKeyEntry(doubleCheckConfig.signAlias, doubleCheckConfig.signPrivateKey,
                        keyPass, new java.security.cert.Certificate[]{signCert});
                LogUtil2.log("[getSocketFactory]", "double check sign config- cert:" + doubleCheckConfig.signCert);

                KeyStore keyStoreEnc = KeyStore.getInstance("BKS", new BouncyCastleProvider());
                keyStoreEnc.load(null, null);
                keyStoreEnc.setKeyEntry(doubleCheckConfig.encryptAlias, doubleCheckConfig.encryptPrivateKey,
                        keyPass, new java.security.cert.Certificate[]{encryptCert});
                LogUtil2.log("[getSocketFactory]", "double check encrypt config- cert:" + doubleCheckConfig.encryptCert);
                keyManagerFactory.init(keyStoreSign, keyPass);
                keyManagers = keyManagerFactory.getKeyManagers();
            }
        }
        // Both the context and the trust manager factory come from the BCJSSE provider, so without
        // init registering it getInstance throws NoSuchProviderException.
        sslContext = SSLContext.getInstance(TlsConfig.getProtocol(), "BCJSSE");
        trustManagerFactory = TrustManagerFactory.getInstance("X509", "BCJSSE");
        trustManagerFactory.init(trustStore);
        // A fresh SecureRandom is supplied for the handshake, and the trust managers validate
        // server chains against the CA entries loaded above.
        sslContext.init(keyManagers, trustManagerFactory.getTrustManagers(), new SecureRandom());
        LogUtil2.log("[getSocketFactory]", "init sslContext");
        return sslContext.getSocketFactory();
    }

    public static SSLSocketFactory createSocketFactory(final ModuleConfig config) throws IllegalAccessException, IOException,
            GeneralSecurityException {
        if (context == null) {
            throw new IllegalAccessException("ISec ssl has not init!!,please init first!");
        }
        // A null config falls back to the global defaults, which may return null when SSL is
        // disabled.
        if (config == null) {
            return createDefaultSocketFactory();
        }
        String[] caList = config.a;
        // When config.b is false the factory uses config.c and caList alone; otherwise config.h
        // must be present and both PFX files are read from the assets.
        if (!config.b) {
            return TLSAndroidUtils.createSSLSocketFactory(config.c, caList);
        }
        if (config.h == null) {
            throw new IllegalAccessException("pfx has not configured, please config first");
        }
        LogUtil2.log("[getSocketFactory]", "start init sslContext from pfx");
        String sign_cert_password = config.h.c;
        String sign_cert_alias = config.h.a;
        String enc_cert_password = config.h.d;
        String enc_cert_alias = config.h.b;
        AssetManager am = context.getAssets();
        // sign.pfx is opened before enc.pfx, and a missing asset surfaces as IOException from
        // AssetManager.open before any TLS setup begins.
        return TLSAndroidUtils.createSSLSocketFactory(config.c, caList,
                am.open("sign.pfx"), sign_cert_password, sign_cert_alias, am.open("enc.pfx"), enc_cert_password, enc_cert_alias);
    }

    /**
     * 创建默认的ssl工厂类
     *
     * @return ssl工厂类
     */
    public static SSLSocketFactory createDefaultSocketFactory() throws IllegalAccessException, IOException,
            GeneralSecurityException {
        if (context == null) {
            throw new IllegalAccessException("ISec ssl has not init!!,please init first!");
        }
        // Returns null when SSL is switched off; connectSocket turns that null into
        // IllegalAccessException, so other callers must check for it.
        if (!TlsConfig.isSslEnabled()) {
            return null;
        }
        String[] caList = TlsConfig.getCaCerts();
        // Without doubleCheck only the protocol and the CA list are used; with it, the global
        // biConfig must be set and the PFX assets are read as in createSocketFactory.
        if (!TlsConfig.isDoubleCheck()) {
            return TLSAndroidUtils.createSSLSocketFactory(TlsConfig.getProtocol(), caList);
        }
        if (TlsConfig.getBiConfig() == null) {
            throw new IllegalAccessException("pfx has not configured, please config first");
        }
        LogUtil2.log("[getSocketFactory]", "start init sslContext from pfx");
        String sign_cert_password = TlsConfig.getBiConfig().c;
        String sign_cert_alias = TlsConfig.getBiConfig().a;
        String enc_cert_password = TlsConfig.getBiConfig().d;
        String enc_cert_alias = TlsConfig.getBiConfig().b;
        AssetManager am = context.getAssets();
        return TLSAndroidUtils.createSSLSocketFactory(TlsConfig.getProtocol(), caList,
                am.open("sign.pfx"), sign_cert_password, sign_cert_alias, am.open("enc.pfx"), enc_cert_password, enc_cert_alias);
    }

    public static SSLSocketFactory createSocketFactoryForKey(ModuleKey key) throws IllegalAccessException, IOException,
            GeneralSecurityException {
        if (context == null) {
            throw new IllegalAccessException("ISec ssl has not init!!,please init first!");
        }
        // A key with no registered config yields null from getModuleConfig, so that module gets
        // the default factory, which is itself null when SSL is disabled.
        return createSocketFactory(TlsConfig.getModuleConfig(key));
    }

    public static TrustManager createTrustManager(String[] certs) throws GeneralSecurityException, IOException {
        // Unlike createX509TrustManager, takes the certificates as an argument instead of reading
        // them from TlsConfig.
        return TLSAndroidUtils.createTrustManager(certs);
    }

    public static X509TrustManager createX509TrustManager() throws CertificateException, NoSuchProviderException,
            KeyStoreException, IOException, NoSuchAlgorithmException, KeyManagementException {
        // Builds the same ca0, ca1, … trust store as createCertSocketFactory, without logging each
        // certificate; a null CA list throws NullPointerException at the loop.
        String[] certStrings = TlsConfig.getCaCerts();
        KeyStore trustStore;
        TrustManagerFactory trustManagerFactory;

        CertificateFactory cert = CertificateFactory.getInstance("X.509");
        trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
        trustStore.load(null, null);
        for (int i = 0; i < certStrings.length; i++) {
            X509Certificate x509Certificate = (X509Certificate) cert
                    .generateCertificate(new ByteArrayInputStream(Base64.decode(certStrings[i],
                            Base64.NO_WRAP)));
            trustStore.setCertificateEntry("ca" + i, x509Certificate);
        }
        trustManagerFactory = TrustManagerFactory.getInstance("X509", "BCJSSE");
        trustManagerFactory.init(trustStore);
        LogUtil2.log("[getTrustManager]", "init trustManager");
        // Index 0 requires the factory to yield at least one manager and that one to be an
        // X509TrustManager; otherwise ArrayIndexOutOfBoundsException or ClassCastException is
        // thrown.
        return (X509TrustManager) trustManagerFactory.getTrustManagers()[0];
    }

    public static void init(Context _context) {
        SslFactory.context = _context;
        // Ensures a BC provider of version 1.62 or higher: an installed 1.52, for example, is
        // removed and a new BouncyCastleProvider is appended at the end of the provider list.
        Provider provide = Security.getProvider("BC");
        //如果为空则添加
        if (provide == null) {
            Security.addProvider(new BouncyCastleProvider());
        } else if (provide.getVersion() < 1.62) {
            //如果provider存在但是版本比较低，则需要替换掉，
            Security.removeProvider("BC");
            Security.addProvider(new BouncyCastleProvider());
        }
        BouncyCastleJsseProvider provider = new BouncyCastleJsseProvider("BC");
        // Security.addProvider returns -1 and changes nothing when a provider with the same name
        // is already registered, so calling init again adds no duplicate.
        Security.addProvider(provider);
    }

    public static SSLSocket connectSocket(Socket socket, String host, int port,
                                          boolean autoClose) throws IllegalAccessException, IOException,
            GeneralSecurityException {
        // Missing certificates are reported before the context and SSL-enabled checks inside
        // createDefaultSocketFactory, even though that route reads the list itself.
        if (TlsConfig.getCaCerts() == null || TlsConfig.getCaCerts().length == 0) {
            throw new IllegalAccessException("no certs data,please config certs first!!");
        }
        SSLSocketFactory sslSocketFactory = createDefaultSocketFactory();
        if (sslSocketFactory == null) {
            throw new IllegalAccessException("ssl is not enabled,please enable ssl first!!");
        }
        LogUtil2.log("[getSocketFactory]", "finish init sslContext from pfx");
        return SslFactory.wrapSocket(sslSocketFactory, socket, host, port, autoClose);
    }

    public static SSLSocket createSocketWithCerts(Socket socket, String host, int port,
                                                  boolean autoClose) throws IllegalAccessException, IOException,
            CertificateException, KeyStoreException, NoSuchAlgorithmException,
            NoSuchProviderException, KeyManagementException,
            UnrecoverableKeyException {
        if (TlsConfig.getCaCerts() == null || TlsConfig.getCaCerts().length == 0) {
            throw new IllegalAccessException("no certs data,please config certs first!!");
        }
        // Unlike connectSocket, this path never consults sslEnabled or the stored context, and
        // builds its SSLContext directly rather than through TLSAndroidUtils.
        SSLSocketFactory sslSocketFactory = SslFactory.createCertSocketFactory();
        return SslFactory.wrapSocket(sslSocketFactory, socket, host, port, autoClose);
    }

}
