/*
 * Turns an HTTP method name and an optional body into an Apache request object, and turns such an
 * object back into a method name. createRequest attaches a body only for PUT, POST and
 * unrecognised methods, always wrapped in TransportEntityWrapper. getMethodName reads the name
 * back through instanceof checks.
 */
package com.alipay.mobile.common.transport.utils;

import android.text.TextUtils;

import method.CustomMethodPost;
import method.CustomMethodRequest;

import com.alipay.mobile.common.transport.http.TransportEntityWrapper;

import java.net.URI;

import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpOptions;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpTrace;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * HttpRequest工厂方法
 */
public final class HttpRequestFactory {
	/**
	 * 创建HttpUriRequest对象
	 */
	public static final HttpUriRequest createRequest(HttpEntity entity,
			String method, URI uri) {
		// PUT
		if (TextUtils.equals(method, "PUT")) {
			// Names match exactly and case-sensitively through TextUtils.equals, so a lower-case
			// "put" ends in the custom-method branch at the bottom.
			HttpPut httpPut = new HttpPut(uri);
			if (entity != null) {
				httpPut.setEntity(new TransportEntityWrapper(entity));
			}
			return httpPut;
		}

		// POST
		else if (TextUtils.equals(method, "POST")) {
			HttpPost httpPost = new HttpPost(uri);
			if (entity != null) {
				httpPost.setEntity(new TransportEntityWrapper(entity));
			}
			return httpPost;
		}

		// HEAD
		else if (TextUtils.equals(method, "HEAD")) {
			// HEAD, DELETE, OPTIONS, TRACE and GET take no entity, so any body passed with these
			// names is dropped.
			return new HttpHead(uri);
		}

		// DELETE
		else if (TextUtils.equals(method, "DELETE")) {
			return new HttpDelete(uri);
		}

		// OPTIONS
		else if (TextUtils.equals(method, "OPTIONS")) {
			return new HttpOptions(uri);
		}

		// TRACE
		else if (TextUtils.equals(method, "TRACE")) {
			return new HttpTrace(uri);
		}

		// GET
		else if (TextUtils.equals(method, "GET")) {
			return new HttpGet(uri);
		} else {
			// 自定义方法，有请求体时用POST类来做兼容处理
			if (entity != null) {
				// Any other name keeps its own verb; with a body it becomes a CustomMethodPost, an
				// HttpPost subclass, so it can carry the entity.
				HttpPost httpPost = new CustomMethodPost(uri, method);
				httpPost.setEntity(new TransportEntityWrapper(entity));
				return httpPost;
			}
			
			// 没有请求体的情况，用自定义方法处理
			else {
				// Without a body the custom verb goes through CustomMethodRequest instead.
				return new CustomMethodRequest(uri, method);
			}
		}
	}

	/**
	 * 返回名称
	 * 
	 * @param httpRequest
	 * @return String
	 */
	public static final String getMethodName(HttpRequest httpRequest) {
		// PUT
		if (httpRequest instanceof HttpPut) {
			return "PUT";
		}

		// POST
		else if (httpRequest instanceof HttpPost) {
			// A CustomMethodPost built by createRequest is an HttpPost, so it reports "POST" here
			// rather than its own verb.
			return "POST";
		}

		// HEAD
		else if (httpRequest instanceof HttpHead) {
			return "HEAD";
		}

		// DELETE
		else if (httpRequest instanceof HttpDelete) {
			return "DELETE";
		}

		// OPTIONS
		else if (httpRequest instanceof HttpOptions) {
			return "OPTIONS";
		}

		// Anything not matched above, such as an HttpTrace, falls through to "GET".
		return "GET";
	}
}
