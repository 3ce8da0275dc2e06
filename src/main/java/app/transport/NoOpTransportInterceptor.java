/*
 * Transport interceptor that leaves every request's URL and headers untouched.
 */
package app.transport;

import com.alipay.mobile.common.transport.interceptors.TransportInterceptor;

import java.util.Map;

public class NoOpTransportInterceptor implements TransportInterceptor {

  @Override
  public void preRequestInterceptor(String url, Map<String, String> headers) {

  }

}
