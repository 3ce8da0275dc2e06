// Stand-in for the mPaaS RPC service (MpaasRpcServiceImpl), a host: getRpcProxy(type) makes an object whose calls go
// as protobuf RPCs over the transport to the gateway of the app's "mpaasapi" meta-data: a POST of the argument,
// the method name as Operation-Type, the response body parsed as the method's return type.
package com.alipay.mobile.framework.service.common.impl;

import android.content.Context;

import com.alipay.mobile.common.transport.http.o_2;
import com.alipay.mobile.common.transport.http.s_2;
import com.alipay.mobile.common.transport.utils.ProtobufUtil;
import com.alipay.mobile.common.transport.utils.t0_2;

import org.apache.http.message.BasicHeader;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Proxy;

import response.HttpResponse2;

public class MpaasRpcServiceImpl {
    private final Context context;

    public MpaasRpcServiceImpl(Context context) {
        this.context = context;
    }

    @SuppressWarnings("unchecked")
    public <T> T getRpcProxy(final Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            s_2 request = new s_2(t0_2.j().f(context));
            request.method = "POST";
            request.rpc = true;
            request.tags.put("operationType", method.getName());
            request.headers.add(new BasicHeader("Operation-Type", method.getName()));
            request.headers.add(new BasicHeader("Content-Type", "application/protobuf"));
            request.body = ProtobufUtil.serialize(args[0]);
            HttpResponse2 response = (HttpResponse2) new o_2(context).g(request).call();
            if (response.getStatusCode() != 200) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = response.getBodyStream()) {
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
            }
            return ProtobufUtil.deserialize(method.getReturnType(), out.toByteArray());
        });
    }
}
