/*
 * Hands out the platform's default HTTPS hostname verifier and builds a TLS socket factory from a
 * keystore in the app's assets. The keystore file name is the brand prefix from GrsApp followed by
 * "grs_sp.bks". Any I/O, algorithm or key-management failure while building the factory is
 * rethrown as an unchecked AssertionError.
 */
package com.huawei.hms.framework.network.grs.h.g;

import android.content.Context;

import com.huawei.hms.framework.network.grs.GrsApp;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import ssl.KeyStoreLoader;
import ssl.TlsSocketFactory;

public class a_2 {
  /**
   * Read once when the class loads, so a later HttpsURLConnection.setDefaultHostnameVerifier call
   * does not change what a() returns.
   */
  private static final HostnameVerifier a = HttpsURLConnection.getDefaultHostnameVerifier();

  public static HostnameVerifier a() {
    return a;
  }

  public static SSLSocketFactory a(Context context) {
    try {
      InputStream inputStream = context.getAssets().open(GrsApp.getInstance().getBrand("/") + "grs_sp.bks");
      KeyStoreLoader keyStoreLoader = new KeyStoreLoader(inputStream, "");
      return new TlsSocketFactory(keyStoreLoader);
    } catch (IOException | NoSuchAlgorithmException | KeyManagementException e) {
      throw new AssertionError(e);
    }
  }
}
