/*
 * Stand-in for EventBus (org.greenrobot.eventbus). The app calls it under names the published jar lacks:
 * f() for getDefault(), o isRegistered, v register, A unregister, q post, t postSticky. This replacement does the
 * work: it finds a subscriber's @Subscribe methods, delivers each posted event to the methods whose parameter type
 * takes it (on the thread their ThreadMode asks for), and keeps the last sticky event of each type for later
 * subscribers.
 */
package org.greenrobot.eventbus;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EventBus {

    private static final String TAG = "EventBus";
    private static volatile EventBus defaultInstance;

    private final Map<Object, List<Method>> subscribers = new LinkedHashMap<>();
    private final Map<Class<?>, Object> stickyEvents = new ConcurrentHashMap<>();
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static EventBus getDefault() {
        if (defaultInstance == null) {
            synchronized (EventBus.class) {
                if (defaultInstance == null) {
                    defaultInstance = new EventBus();
                }
            }
        }
        return defaultInstance;
    }

    public static EventBus f() {
        return getDefault();
    }

    public synchronized boolean isRegistered(Object subscriber) {
        return subscribers.containsKey(subscriber);
    }

    public boolean o(Object subscriber) {
        return isRegistered(subscriber);
    }

    public void register(Object subscriber) {
        List<Method> methods = new ArrayList<>();
        // EventBus by default skips @Subscribe methods that are not public or are static; this
        // stub takes any such method with one parameter.
        for (Class<?> type = subscriber.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
            for (Method method : type.getDeclaredMethods()) {
                if (method.isAnnotationPresent(Subscribe.class) && method.getParameterTypes().length == 1) {
                    method.setAccessible(true);
                    methods.add(method);
                }
            }
        }
        if (methods.isEmpty()) {
            // EventBus throws its own EventBusException here and for a repeat registration; this
            // stub throws IllegalArgumentException.
            throw new IllegalArgumentException(subscriber.getClass() + " has no public methods with the @Subscribe annotation");
        }
        synchronized (this) {
            if (subscribers.containsKey(subscriber)) {
                throw new IllegalArgumentException("Subscriber " + subscriber.getClass() + " already registered");
            }
            // Priority is ignored. Delivery follows registration order, whereas EventBus sorts
            // subscribers by priority.
            subscribers.put(subscriber, methods);
        }
        for (Method method : methods) {
            if (method.getAnnotation(Subscribe.class).sticky()) {
                for (Object event : stickyEvents.values()) {
                    if (method.getParameterTypes()[0].isInstance(event)) {
                        deliver(subscriber, method, event);
                    }
                }
            }
        }
    }

    public void v(Object subscriber) {
        register(subscriber);
    }

    public synchronized void unregister(Object subscriber) {
        if (subscribers.remove(subscriber) == null) {
            Log.w(TAG, "Subscriber to unregister was not registered before: " + subscriber.getClass());
        }
    }

    public void A(Object subscriber) {
        unregister(subscriber);
    }

    public void post(Object event) {
        List<Map.Entry<Object, List<Method>>> targets;
        synchronized (this) {
            targets = new ArrayList<>(subscribers.entrySet());
        }
        // Unlike EventBus, an event no subscriber takes posts no NoSubscriberEvent. A post made
        // inside a subscriber is delivered at once, not queued until the current event is done.
        for (Map.Entry<Object, List<Method>> entry : targets) {
            for (Method method : entry.getValue()) {
                if (method.getParameterTypes()[0].isInstance(event)) {
                    deliver(entry.getKey(), method, event);
                }
            }
        }
    }

    public void q(Object event) {
        post(event);
    }

    public void postSticky(Object event) {
        stickyEvents.put(event.getClass(), event);
        post(event);
    }

    public void t(Object event) {
        postSticky(event);
    }

    private void deliver(final Object subscriber, final Method method, final Object event) {
        Runnable call = new Runnable() {
            @Override
            public void run() {
                invoke(subscriber, method, event);
            }
        };
        boolean onMain = Looper.myLooper() == Looper.getMainLooper();
        switch (method.getAnnotation(Subscribe.class).threadMode()) {
            case MAIN:
                if (onMain) {
                    call.run();
                } else {
                    new Handler(Looper.getMainLooper()).post(call);
                }
                break;
            case MAIN_ORDERED:
                new Handler(Looper.getMainLooper()).post(call);
                break;
            case BACKGROUND:
                if (onMain) {
                    // EventBus runs BACKGROUND events one after another on one thread; this cached
                    // pool may run them at the same time.
                    executor.execute(call);
                } else {
                    call.run();
                }
                break;
            case ASYNC:
                executor.execute(call);
                break;
            default:
                call.run();
        }
    }

    private void invoke(Object subscriber, Method method, Object event) {
        synchronized (this) {
            if (!subscribers.containsKey(subscriber)) {
                return;
            }
        }
        try {
            method.invoke(subscriber, event);
        } catch (InvocationTargetException e) {
            // EventBus also posts a SubscriberExceptionEvent here; this stub only logs.
            Log.e(TAG, "Could not dispatch event: " + event.getClass() + " to subscribing class " + subscriber.getClass(), e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("Unexpected exception", e);
        }
    }
}
