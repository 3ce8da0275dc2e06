/*
 * Stand-in for the MYWeb kernel's client certificate request: the system web view holds no client certificates,
 * so the request can only be cancelled or ignored.
 */
package com.alipay.mywebview.sdk;

public interface ClientCertRequest {
    void cancel();

    void ignore();
}
