/*
 * Builds one TLS SSLSocketFactory whose trust manager hands server-chain checks to the platform's
 * default X509 trust manager. It exposes that factory alongside a hostname verifier that forwards
 * to HttpsURLConnection's default. The constructor runs initSslSocketFactory, so both the factory
 * and its trust manager exist once getInstance returns, unless context setup threw. In that case
 * either getter may return null.
 */
package com.sollator.sdk.utils;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class SSLSocketFactoryUtils {

    /**
     * The default verifier is looked up on every call, so a later change to HttpsURLConnection's
     * default applies here too.
     */
    private final HostnameVerifier hostnameVerifier = new HostnameVerifier() {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    };
    private SSLSocketFactory mSslSocketFactory;
    /**
     * This is the same instance given to the SSLContext, so getmTrustManager lets a caller pair it
     * with the factory it belongs to.
     */
    private MyTrustManager mTrustManager;

    private static SSLSocketFactoryUtils instance;

    private SSLSocketFactoryUtils() {
        initSslSocketFactory();
    }

    /**
     * 获取单列实例
     */
    public static SSLSocketFactoryUtils getInstance() {
        if (instance == null) {
            instance = new SSLSocketFactoryUtils();
        }
        return instance;
    }
    private void initSslSocketFactory() {
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            mTrustManager = new MyTrustManager();
            // MyTrustManager is the only trust manager supplied; the null key manager argument
            // leaves key selection to the installed providers' defaults.
            sslContext.init(null, new TrustManager[] { mTrustManager }, new SecureRandom());
            mSslSocketFactory = sslContext.getSocketFactory();

        } catch (Exception e) {
            // Failure is only logged. If SSLContext.getInstance throws, both fields stay null; if
            // init throws, the trust manager is set but the factory stays null.
            e.printStackTrace();
        }
    }

    /**
     * Opens the named asset and parses one X.509 certificate from it, closing the stream
     * afterwards. It returns null if the asset can't be opened or parsing fails.
     */
    private static X509Certificate readCert(Context context, String classpath){
        InputStream is;
        try {
            is = context.getAssets().open(classpath);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        X509Certificate cert = null;

        try{
            CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
            cert = (X509Certificate)certFactory.generateCertificate(is);
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if(is != null){
                try {
                    is.close();
                } catch (Throwable ignore) {

                }
            }
        }

        return cert;
    }

    public HostnameVerifier getHostnameVerifier() {
        return hostnameVerifier;
    }

    public SSLSocketFactory getmSslSocketFactory() {
        return mSslSocketFactory;
    }

    public MyTrustManager getmTrustManager() {
        return mTrustManager;
    }

    /**
     * Server chains are judged by the platform's default trust manager; a certificate given to the
     * second constructor is held in cert.
     */
    public static final class MyTrustManager implements X509TrustManager {
        X509Certificate cert;

        public MyTrustManager() {

        }

        public MyTrustManager(X509Certificate cert){
            this.cert = cert;
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException  {

        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            // Validate the server chain against the platform's default trust store
            TrustManagerFactory factory;
            try {
                // A fresh factory is built on each server check, and init with a null KeyStore
                // loads the system's default trust anchors.
                factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                factory.init((KeyStore) null);
            } catch (NoSuchAlgorithmException | KeyStoreException e) {
                throw new CertificateException(e);
            }
            // Only the first X509TrustManager found is consulted: it throws CertificateException
            // on a bad chain, otherwise the return here accepts it.
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    ((X509TrustManager) manager).checkServerTrusted(chain, authType);
                    return;
                }
            }
            // Reached only when the default factory yields no X509 trust manager, so the chain is
            // rejected rather than accepted.
            throw new CertificateException("No default X509TrustManager available");
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            // An empty array is returned, so the default trust store's issuers are not advertised
            // even though validation uses them.
            return new X509Certificate[0];
        }
    }
}
