/*
 * Stand-in for Mriver's engine (the mini-program container, which runs a mini app's JS and hands its JS API calls
 * to bridge extensions). It keeps the registered extensions: the container's own storage extension and those the
 * app registers. sendToNative is where a mini app's JS call enters: the first extension (latest registered first)
 * with an @ActionFilter method of the action's name gets it, its parameters bound by their annotations
 * (@BindingCallback, @BindingRequest, @BindingParam, @BindingNode(App/Page), @BindingApiContext), on the executor its
 * @ThreadType names, else on the calling thread. An action no extension has is answered NOT_FOUND. Each extension
 * class gets one instance, initialized on first use and finalized when the last app exits.
 */
package com.mpaas.mriver.api.engine;

import android.app.Application;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.app.api.point.app.AppStartPoint;
import com.alibaba.ariver.engine.api.bridge.extension.BridgeCallback;
import com.alibaba.ariver.engine.api.bridge.extension.BridgeResponse;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingApiContext;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingCallback;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingNode;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingParam;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingRequest;
import com.alibaba.ariver.engine.api.bridge.model.ApiContext;
import com.alibaba.ariver.kernel.api.annotation.ActionFilter;
import com.alibaba.ariver.kernel.api.annotation.ThreadType;
import com.alibaba.ariver.kernel.api.extension.bridge.SimpleBridgeExtension;
import com.alibaba.ariver.kernel.common.utils.ExecutorUtils;
import com.alibaba.fastjson.JSONObject;
import com.mpaas.mriver.api.app.MriverApp;
import com.mpaas.mriver.jsapi.storage.VelreRiaStorageBridgeExtension;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MriverEngine {
    private static Application application;
    private static final List<Class<? extends SimpleBridgeExtension>> BRIDGES = new ArrayList<>();
    private static final Map<Class<?>, SimpleBridgeExtension> INSTANCES = new LinkedHashMap<>();

    public static synchronized void init(Application app) {
        application = app;
        if (!BRIDGES.contains(VelreRiaStorageBridgeExtension.class)) {
            BRIDGES.add(VelreRiaStorageBridgeExtension.class);
        }
    }

    public static synchronized boolean isInited() {
        return application != null;
    }

    public static synchronized void registerBridge(Class<? extends SimpleBridgeExtension> bridge) {
        BRIDGES.remove(bridge);
        BRIDGES.add(bridge);
    }

    /** Called by the container when an app starts: each extension that is an AppStartPoint hears of it. */
    public static void onAppStart(App app) {
        for (Class<? extends SimpleBridgeExtension> bridge : snapshot()) {
            if (AppStartPoint.class.isAssignableFrom(bridge)) {
                ((AppStartPoint) instance(bridge)).onAppStart(app);
            }
        }
    }

    /** Called by the container when the last app has exited. */
    public static void onAllAppsExited() {
        List<SimpleBridgeExtension> finalized;
        synchronized (MriverEngine.class) {
            finalized = new ArrayList<>(INSTANCES.values());
            INSTANCES.clear();
        }
        for (SimpleBridgeExtension extension : finalized) {
            extension.onFinalized();
        }
    }

    /** A JS API call of a running mini app. */
    public static void sendToNative(App app, String action, JSONObject params, BridgeCallback callback) {
        List<Class<? extends SimpleBridgeExtension>> bridges = snapshot();
        for (int i = bridges.size() - 1; i >= 0; i--) {
            for (Method method : bridges.get(i).getMethods()) {
                if (method.getName().equals(action) && method.isAnnotationPresent(ActionFilter.class)) {
                    invoke(instance(bridges.get(i)), method, app, params == null ? new JSONObject() : params, callback);
                    return;
                }
            }
        }
        callback.sendJSONResponse(BridgeResponse.NOT_FOUND.get());
    }

    private static void invoke(final SimpleBridgeExtension extension, final Method method, App app, JSONObject params,
                               BridgeCallback callback) {
        Page page = MriverApp.getPage(app);
        Class<?>[] types = method.getParameterTypes();
        Annotation[][] annotations = method.getParameterAnnotations();
        final Object[] args = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            for (Annotation annotation : annotations[i]) {
                if (annotation instanceof BindingCallback) {
                    args[i] = callback;
                } else if (annotation instanceof BindingRequest) {
                    args[i] = params;
                } else if (annotation instanceof BindingParam) {
                    args[i] = params.getObject(((BindingParam) annotation).value(), types[i]);
                } else if (annotation instanceof BindingNode) {
                    args[i] = ((BindingNode) annotation).value() == Page.class ? page : app;
                } else if (annotation instanceof BindingApiContext) {
                    args[i] = new ApiContext(app, page);
                }
            }
        }
        Runnable call = new Runnable() {
            @Override
            public void run() {
                try {
                    method.invoke(extension, args);
                } catch (InvocationTargetException e) {
                    throw new RuntimeException(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        };
        ThreadType threadType = method.getAnnotation(ThreadType.class);
        if (threadType != null) {
            ExecutorUtils.execute(threadType.value(), call);
        } else {
            call.run();
        }
    }

    private static synchronized List<Class<? extends SimpleBridgeExtension>> snapshot() {
        return new ArrayList<>(BRIDGES);
    }

    private static SimpleBridgeExtension instance(Class<? extends SimpleBridgeExtension> bridge) {
        SimpleBridgeExtension extension;
        synchronized (MriverEngine.class) {
            extension = INSTANCES.get(bridge);
            if (extension != null) {
                return extension;
            }
            try {
                extension = bridge.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            INSTANCES.put(bridge, extension);
        }
        extension.onInitialized();
        return extension;
    }
}
