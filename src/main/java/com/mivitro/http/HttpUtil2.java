/*
 * Builds and caches a TLS context whose trust store holds certificates parsed from PEM text, then
 * uses it for HTTPS POST requests, either over a raw connection or through xUtils. Each request
 * helper calls createSslContext first and returns null or false without sending anything when that
 * yields null, which happens when SecureHttpClient.certPemTemplate is empty or building fails. The
 * PEM text comes from getCertificateStream, which adds the static certificate only if its
 * signature verifies. Because the context stays cached in the static sslContext until
 * resetSslContext, certificate and signature must be set before the first request or followed by a
 * reset. registerHttpsScheme separately loads an asset certificate and registers an https scheme
 * on a new DefaultHttpClient.
 */
package com.mivitro.http;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.Collection;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import okio.Buffer;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

public final class HttpUtil2 {
    /**
     * Shared cache for all helpers; null means not yet built or cleared by resetSslContext, and
     * createSslContext fills it on its first success.
     */
    public static SSLContext sslContext;// 证书
    /**
     * Sends a POST through the cached context's socket factory and returns the response body
     * stream, which the caller must close; returns null without connecting when no context can be
     * built, and an error status makes getInputStream throw.
     */
    public static InputStream openPostStream(String url) throws Exception{
        SSLContext sslContext = createSslContext();
        if (sslContext == null) {
            return null;
        }
        URL url2 = new URL(url);
        HttpsURLConnection https = (HttpsURLConnection) url2
                .openConnection();
        https.setSSLSocketFactory(sslContext
                .getSocketFactory());// 加入数字证书
        https.setRequestMethod("POST");
        https.setDoOutput(true);
        https.setDoInput(true);
        https.connect();
        InputStream inputStream = https.getInputStream();
        return inputStream;
    }

   /**
    * Together with certificate, read by getCertificateStream; changing either has no effect on an
    * already cached context until resetSslContext is called.
    */
   public static  String signature;
   /**
    * Holds the body placed between BEGIN and END CERTIFICATE lines, so it is expected without
    * those header lines.
    */
   public static  String certificate;

    /**
     * The template check runs before the cache check, so an empty template yields null even when a
     * context is already cached.
     */
    public static SSLContext createSslContext() {
        if(SecureHttpClient.certPemTemplate.equals("")){
            return null;
        }
        if(sslContext != null){
            return sslContext;
        }
        try {
            CertificateFactory certificateFactory = CertificateFactory.getInstance("");
            InputStream  certificateStream = getCertificateStream();
            Collection<? extends Certificate> ects = certificateFactory.generateCertificates(certificateStream);
            // This unchecked exception is not caught by any handler below, so it reaches the
            // caller instead of producing null.
            if (ects.isEmpty()) {
                throw new IllegalArgumentException("expected non-empty set of trusted certificates");
            }

            // 使用默认保存证书的密钥库类型。
            char[] password = "".toCharArray();
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with a null stream creates an empty in-memory store, which must happen
            // before entries can be added.
            keyStore.load(null, password);

            int index = 0;
            for (Certificate certificate : ects) {
                // Aliases are positions in parse order, e.g. three certificates become entries 0,
                // 1 and 2; they only need to be distinct within this store.
                String certificateAlias = Integer.toString(index);
                Log.d("HttpUtil", certificateAlias);
                keyStore.setCertificateEntry(certificateAlias, certificate);
                index++;
            }

            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(
                    TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(keyStore);
            sslContext = SSLContext.getInstance("TLS");
            // Null key managers mean no client certificate is offered, and a null random source
            // selects the default one.
            sslContext.init(null, trustManagerFactory.getTrustManagers(), null);
            return sslContext;
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Reached only after a caught failure; the cache stays null, so the next call tries to
        // build again.
        return null;
    }

    /**
     * Forces the next request to rebuild from the current template, certificate and signature.
     */
    public static void resetSslContext(){
        sslContext = null;
    }


    /**
     * True only means the POST was queued; its outcome arrives on commonCallback, while false
     * means nothing was sent.
     */
    public static boolean requestAsync(RequestParams entity, Callback.CommonCallback commonCallback) {
        SSLContext sslContext = createSslContext();
        if (sslContext == null) {
            return false;
        }
        entity.setSslSocketFactory(sslContext.getSocketFactory());
        x.http().request(HttpMethod.POST, entity, commonCallback);
        return true;
    }

    /**
     * Blocks the calling thread until the response is handled by typedCallback; failures from the
     * request propagate as Throwable.
     */
    public static boolean requestSync2(RequestParams entity, Callback.TypedCallback typedCallback) throws Throwable {
        SSLContext sslContext = createSslContext();
        if (sslContext == null) {
            return false;
        }
        entity.setSslSocketFactory(sslContext.getSocketFactory());
        x.http().requestSync(HttpMethod.POST, entity, typedCallback);
        return true;
    }

    /**
     * Verification runs over the certificate text exactly as stored, so the signature must cover
     * that body and not the PEM framing. On success the stream is the template, a newline-led
     * BEGIN line, the body and an END line; on any other path it is the template alone.
     */
    public static InputStream getCertificateStream() {
        InputStream certificateStream = null;
        if(!TextUtils.isEmpty(certificate) && !TextUtils.isEmpty(signature)){
            boolean b = RsaUtil.verifyRsa(certificate,signature,SecureHttpClient.publicKey,"utf-8");
            if (b) {
                Log.d("HttpUtil", "");
                certificateStream = new Buffer()
                        .writeUtf8(SecureHttpClient.certPemTemplate)
                        .writeUtf8("\n-----BEGIN CERTIFICATE-----\n")
                        .writeUtf8(certificate)
                        .writeUtf8("\n-----END CERTIFICATE-----")
                        .inputStream();
                return certificateStream;
            }
        }
        Log.d("HttpUtil", "");
        return new Buffer()
                .writeUtf8(SecureHttpClient.certPemTemplate)
                .inputStream();
    }

    /**
     * Loads anjie-elec.cer from assets into a PKCS12 store under the alias trust, then wraps
     * socketFactory in an Apache SSLSocketFactory with browser-compatible hostname checking and
     * registers it for https on port 443. The store and the client are local to this call.
     */
    public final void registerHttpsScheme(Context context){
        AssetManager assetManager = context.getAssets();
        Certificate ca = null;
        KeyStore keyStore ;
        InputStream caInputStream;
        try {
            caInputStream = assetManager.open("anjie-elec.cer");
        } catch (IOException e) {
            e.printStackTrace();
            caInputStream = null;
        }
        try {
            CertificateFactory cf = CertificateFactory.getInstance("");
            ca = cf.generateCertificate(caInputStream);
            //Create a KeyStore for our trusted CA's
            keyStore = KeyStore.getInstance("PKCS12", "");
            keyStore.load(null, null);
            keyStore.setCertificateEntry("trust", ca);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchProviderException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } finally {
            try {
                caInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Placeholder factory that creates no sockets
        SSLSocketFactory socketFactory = new SSLSocketFactory() {
            @Override
            public String[] getDefaultCipherSuites() {
                return new String[0];
            }

            @Override
            public String[] getSupportedCipherSuites() {
                return new String[0];
            }

            @Override
            public Socket createSocket(String host, int port) throws
                    IOException, UnknownHostException {
                return null;
            }

            @Override
            public Socket createSocket(InetAddress host, int port) throws
                    IOException {
                return null;
            }

            @Override
            public Socket createSocket(String host, int port, InetAddress localHost, int localPort)
                    throws IOException, UnknownHostException {
                return null;
            }

            @Override
            public Socket createSocket(InetAddress address, int
                    port, InetAddress localAddress, int localPort) throws IOException {
                return null;
            }

            @Override
            public Socket createSocket(Socket s, String host, int port, boolean
                    autoClose) throws IOException {
                return null;
            }
        };
        // The cast adapts the Apache factory to the SocketFactory type that Scheme takes, with 443
        // as the default port for https URLs.
        Scheme scheme = new Scheme("https", (SocketFactory) new org.apache.http.conn.ssl.SSLSocketFactory(socketFactory,
                org.apache.http.conn.ssl.SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER), 443);
        HttpClient client = new DefaultHttpClient();
        client.getConnectionManager().getSchemeRegistry().register(scheme);

    }
}
