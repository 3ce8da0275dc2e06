// Stand-in for the mPaaS RPC client (obfuscated name com.alipay.mobile.common.rpc.h_2), a host: getBgRpcProxy(type)
// makes an object whose calls go as protobuf RPCs to the Config's gateway URL through the Config's Transport: a POST
// of the argument with the method name as Operation-Type and the headers of the proxy's RpcInvokeContext. The
// response's headers go to the Config and the header listeners; its body is parsed as the method's return type.
package com.alipay.mobile.common.rpc;

import android.content.Context;

import com.alipay.mobile.common.transport.http.HttpUrlHeader;
import com.alipay.mobile.common.transport.http.s_2;
import com.alipay.mobile.common.transport.http.t_2;
import com.alipay.mobile.common.transport.utils.ProtobufUtil;

import org.apache.http.message.BasicHeader;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;

import transport.RpcResponse;

public class h_2 {
    private final Config config;
    private final List<RpcHeaderListener> headerListeners = new CopyOnWriteArrayList<>();
    private Context context;

    public h_2(Config config) {
        this.config = config;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void addRpcHeaderListener(RpcHeaderListener listener) {
        headerListeners.add(listener);
    }

    @SuppressWarnings("unchecked")
    public <T> T getBgRpcProxy(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, new Caller());
    }

    /** The invoke context of a proxy made here. */
    public RpcInvokeContext getRpcInvokeContext(Object proxy) {
        return ((Caller) Proxy.getInvocationHandler(proxy)).invokeContext;
    }

    private final class Caller implements InvocationHandler {
        final RpcInvokeContext invokeContext = new RpcInvokeContext();

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            if (method.getDeclaringClass() == Object.class) {
                return method.invoke(this, args);
            }
            String operationType = method.getName();
            s_2 request = new s_2(config.getUrl());
            request.method = "POST";
            request.rpc = true;
            request.tags.put("operationType", operationType);
            request.tags.put("bgRpc", "true");
            request.headers.add(new BasicHeader("Operation-Type", operationType));
            request.headers.add(new BasicHeader("Content-Type", "application/protobuf"));
            for (Map.Entry<String, String> header : invokeContext.getRequestHeaders().entrySet()) {
                request.headers.add(new BasicHeader(header.getKey(), header.getValue()));
            }
            config.addExtHeaders(request);
            request.body = ProtobufUtil.serialize(args[0]);
            RpcResponse response;
            try {
                response = config.getTransport().execute(request).get();
            } catch (ExecutionException e) {
                throw e.getCause();
            }
            if (response instanceof t_2) {
                HttpUrlHeader headers = ((t_2) response).j();
                config.giveResponseHeader(operationType, headers);
                for (RpcHeaderListener listener : headerListeners) {
                    listener.onRpcHeaderUpdateEvent(new i(headers));
                }
            }
            return ProtobufUtil.deserialize(method.getReturnType(), response.getResData());
        }
    }
}
