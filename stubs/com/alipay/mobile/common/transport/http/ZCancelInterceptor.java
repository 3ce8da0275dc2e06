/*
 * Called by s_2.cancel() after the request itself is marked cancelled.
 */
package com.alipay.mobile.common.transport.http;
public interface ZCancelInterceptor { void cancel(); }
