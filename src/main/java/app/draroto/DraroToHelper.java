/*
 * Connects the app to a vendor network kit that is reached only through reflection. The
 * singleton's constructor checks whether the capability is enabled, then loads the kit classes and
 * starts a callback thread in initDraroToKit, then registers through registerAppToKit. The kit
 * answers with Messages on KitHandler, routed by what. 0 carries the registration result, which
 * sets `registered`. 1 carries fence events, which may pass a lag duration to the listener. 2
 * carries QoE changes, which are only logged. getNetQosLevel reports a level only after
 * `registered` is true. The other VendorBaseNetCapability operations return UNSUPPORTED.
 */
package app.draroto;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.alipay.mobile.common.transport.utils.AppContextProvider;
import com.alipay.mobile.common.transport.utils.LogUtil2;
import com.alipay.mobile.common.transport.utils.vendors.base.VendorBaseNetCapability;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import network.CellularConfig;
import netmanager.NetStateListener;
import netqos.NetQosLevels;
import galrerio.VendorUtils;

public class DraroToHelper implements VendorBaseNetCapability {


    /**
     * Volatile so that the unlocked first read in getInstance sees a fully constructed object
     * published by another thread.
     */
    public static volatile DraroToHelper instance = null;

    /**
     * Written only by handleRegisterResult on the kit thread and read by isAuthSuccess on any
     * thread, hence volatile. It stays false until a successful registration message arrives.
     */
    public volatile boolean registered = false;
    /**
     * Passed to registerApp as the target for kit callbacks. It stays null if the looper is
     * unavailable or init never ran.
     */
    public Handler kitHandler = null;
    /**
     * Written by registerListener and read on the kit thread in handleFenceEvent.
     */
    public volatile NetStateListener qoeListener = null;

    /**
     * Both class fields stay null if class loading fails. Later reflective calls then throw, and
     * each method catches the Throwable and logs it.
     */
    public Class<?> emcomManagerClass;
    public Class<?> constantsClass;

    /**
     * Double-checked locking, so the constructor, with its class loading and registration, runs
     * once per process.
     */
    public static DraroToHelper getInstance() {
        if (instance != null) {
            return instance;
        }
        synchronized (DraroToHelper.class) {
            if (instance == null) {
                instance = new DraroToHelper();
            }
        }
        return instance;
    }

    /**
     * Returns true only when the vendor check passes and both kit classes load. Any Throwable,
     * including a missing class, gives false.
     */
    public static boolean isDraroToSupported() {
        if (VendorUtils.isHonor()) {
            try {
                Class.forName("com.hihonor.android.emcom.EmcomManagerEx");
                Class.forName("com.hihonor.android.emcom.DraroToKitConstants");
                return true;
            } catch (Throwable th) {
                LogUtil2.error("DraroToHelper", "IsSupportLinkTuro ex = " + th.toString());
            }
        }
        return false;
    }

    /**
     * Init must run before registration because registerAppToKit uses constantsClass,
     * emcomManagerClass and kitHandler. If the capability is disabled it returns early, so
     * `registered` stays false and getNetQosLevel returns NOT_ENABLED. All Throwables are caught,
     * so construction never throws.
     */
    public DraroToHelper() {
        try {
            if (!isNetCapabilityEnable()) {
                LogUtil2.info("DraroToHelper", "isNetCapabilityEnable false");
                return;
            }

            initDraroToKit();
            registerAppToKit();

        } catch (Throwable th) {
            LogUtil2.error("DraroToHelper", "DraroToHelper ex= " + th.toString());
        }
    }

    /**
     * Calls a static kit method (invoke on null). The result is "" when the call fails or returns
     * something other than a String.
     */
    public String getDraroToVersion() {
        String version = "";
        try {
            Object object = emcomManagerClass.getMethod("getDraroToVersion").invoke(null, new Object[0]);
            if (object instanceof String) {
                version = (String) object;
            }
        } catch (Throwable th) {
            LogUtil2.error("DraroToHelper", "getDraroToVersion ex= " + th);
        }
        LogUtil2.info("DraroToHelper", "getDraroToVersion " + version);
        return version;
    }

    /**
     * Passes the app's uid. Only an Integer result of exactly 1 means enabled; a failed call
     * leaves -1, which reads as false.
     */
    public boolean isDraroToEnabled() {
        int enable = -1;
        try {
            int uid = VendorUtils.getUid(AppContextProvider.getContext());
            Method method = emcomManagerClass.getMethod("getDraroToEnableState", Integer.TYPE);
            Object[] objArr = new Object[1];
            objArr[0] = Integer.valueOf(uid);
            Object object = method.invoke(null, objArr);
            if (object instanceof Integer) {
                enable = ((Integer) object).intValue();
            }
        } catch (Throwable th) {
            LogUtil2.error("DraroToHelper", "getDraroToEnableState ex= " + th);
        }
        LogUtil2.info("DraroToHelper", "getDraroToEnableState result= " + enable);
        if (enable == 1) {
            return true;
        }
        return false;
    }

    /**
     * Returns -1 when the call fails or returns no Bundle. Otherwise it returns the Bundle's
     * qoeLevel, which is 0 if that key is absent. The interface id is only logged.
     */
    public final int getNetworkQoeFromKit(int uid) {
        Bundle qoeInfo = null;
        try {
            Object object = emcomManagerClass.getMethod("getNetworkQoE", Integer.TYPE).invoke(null, uid);
            if (object instanceof Bundle) {
                qoeInfo = (Bundle) object;
            }
        } catch (Throwable th) {
            LogUtil2.error("DraroToHelper", "getNetworkQoEInner ex= " + th);
        }
        if (qoeInfo == null) {
            LogUtil2.warn("DraroToHelper", "qoeInfo is null");
            return -1;
        }
        int netId = qoeInfo.getInt(DraroToConstants.KEY_NET_IFACE_ID);
        int qoeLevel = qoeInfo.getInt(DraroToConstants.KEY_QOE_LEVEL);
        LogUtil2.info("DraroToHelper", "getNetworkQoEFromKit= " + netId + " ,qoeLevel= " + qoeLevel + " ,uid= " + uid);
        return qoeLevel;
    }

    /**
     * Reads a public static field of the kit constants class by name. It returns -1 when the field
     * is absent, is not an Integer, or the class did not load.
     */
    public final int getKitIntConstant(String name) {
        Object object = null;
        try {
            Field field = constantsClass.getField(name);
            object = field.get(null);
        } catch (Throwable th) {
            LogUtil2.error("DraroToHelper", "getKitIntConstant field= " + name + ", ex= " + th.toString());
        }
        if (object != null && (object instanceof Integer)) {
            return ((Integer) object).intValue();
        }
        return -1;
    }

    /**
     * Kit callbacks are delivered on the "DraroToKitReflect" thread, not the caller's thread.
     * kitHandler stays null if no looper is available.
     */
    public final void initDraroToKit() {
        try {
            LogUtil2.info("DraroToHelper", "initDraroToKit");
            // The thread is started here and kept for the life of the helper, since its looper
            // delivers every kit callback.
            HandlerThread handlerThread = new HandlerThread("DraroToKitReflect");
            handlerThread.start();
            // HandlerThread.getLooper blocks until the looper is ready. It returns null only if
            // the thread is no longer alive.
            if (handlerThread.getLooper() != null) {
                LogUtil2.info("DraroToHelper", "init reflect kitHandler");
                kitHandler = new KitHandler(handlerThread.getLooper());
            }
            // Classes load in a nested try so that a loading failure still leaves the handler
            // created above.
            try {
                emcomManagerClass = Class.forName("com.hihonor.android.emcom.EmcomManagerEx");
                constantsClass = Class.forName("com.hihonor.android.emcom.DraroToKitConstants");
            } catch (Throwable th2) {
                LogUtil2.error("DraroToHelper", "DraroToKitReflectProxy ex = " + th2.toString());
            }
        } catch (Throwable th3) {
            LogUtil2.error("DraroToHelper", "initDraroToKit ex= " + th3.toString());
        }
    }

    /**
     * Builds a capability mask from two kit constants, looks up the mode and scene constants by
     * name, and calls the static registerApp(int, int, int, Handler). The return value is only
     * logged; `registered` changes only when a message with what 0 and arg1 1 reaches
     * handleRegisterResult.
     */
    public final void registerAppToKit() {
        try {
            int serviceFlag = getKitIntConstant("CAPIBILITY_LAGS_PREDICTION_NOTIFY");
            int qoeInfoFlag = serviceFlag | getKitIntConstant("CAPIBILITY_QOE_INFO_NOTIFY");
            int collaborativeMode = getKitIntConstant("COLLABORATIVE_MODE_APP_EXECUTE");
            int scene = getKitIntConstant("SCENE_SHORT_VIDEO");

            Method method = emcomManagerClass.getMethod("registerApp", Integer.TYPE, Integer.TYPE, Integer.TYPE, Handler.class);

            Object[] objArr = new Object[4];
            objArr[0] = qoeInfoFlag;
            objArr[1] = collaborativeMode;
            objArr[2] = scene;
            objArr[3] = kitHandler;
            Object result = method.invoke(null, objArr);

            // -99 stands in the log when registerApp returns no Integer.
            LogUtil2.info("DraroToHelper", "registerAppToDraroToKitRefect result：" + (result instanceof Integer ? ((Integer) result).intValue() : -99));
        } catch (Throwable th) {
            LogUtil2.error("DraroToHelper", "registerAppToDraroToKitRefect ex= " + th.toString());
        }
    }

    /**
     * Logs the kit's result, or -99 when no Integer comes back, and leaves `registered` as it is.
     */
    public void unregisterApp() {
        int ret = -99;
        try {
            Object object = emcomManagerClass.getMethod("unregisterApp").invoke(null, new Object[0]);
            if (object instanceof Integer) {
                ret = ((Integer) object).intValue();
            }
        } catch (Throwable th) {
            LogUtil2.error("DraroToHelper", "unregisterApp ex= " + th.toString());
        }
        LogUtil2.info("DraroToHelper", "unregisterApp result= " + ret);
    }

    /**
     * Checks run in order: capability enabled (NOT_ENABLED), then registration (NOT_AUTHED), then
     * a synchronous kit query. Kit levels 0, 4 and 5 map to their own values. Any other level,
     * such as 3 or the -1 failure value, falls through to QOS_DEFAULT, as does any Throwable.
     */
    @Override
    public int getNetQosLevel() {
        try {
            if (!isNetCapabilityEnable()) {
                return NetQosLevels.NOT_ENABLED;
            } else if (!isAuthSuccess()) {
                return NetQosLevels.NOT_AUTHED;
            } else {
                int qoeLevel = getCurrentQoeLevel();
                if (qoeLevel == 0) {
                    return NetQosLevels.QOS_DEFAULT;
                }
                if (qoeLevel == 4) {
                    return NetQosLevels.QOS_KIT_LEVEL_FOUR;
                }
                if (qoeLevel == 5) {
                    return NetQosLevels.QOS_KIT_LEVEL_FIVE;
                }
            }
        } catch (Throwable th) {
            LogUtil2.error("DraroToHelper", "getNetQosLevel ex= " + th.toString());
        }
        return NetQosLevels.QOS_DEFAULT;
    }

    /**
     * Only one listener is held; a new call replaces the previous one, and passing null stops lag
     * notifications.
     */
    public void registerListener(NetStateListener listener) {
        LogUtil2.info("DraroToHelper", "registerListener");
        qoeListener = listener;
    }

    /**
     * Synchronous reflective call on the caller's thread, keyed by the app's uid.
     */
    public int getCurrentQoeLevel() {
        int uid = VendorUtils.getUid(AppContextProvider.getContext());
        return getNetworkQoeFromKit(uid);
    }

    @Override
    public boolean isAuthSuccess() {
        return registered;
    }

    /**
     * Checks run cheapest first: the config flag, then API level 31 or higher, then the vendor
     * check with kit class loading. The class loading repeats on every call, including each
     * getNetQosLevel call.
     */
    @Override
    public boolean isNetCapabilityEnable() {
        if (!CellularConfig.isVendorNetCapabilityEnabled()) {
            return false;
        } else if (Build.VERSION.SDK_INT < 31) {
            return false;
        } else {
            if (!isDraroToSupported()) {
                return false;
            }
            return true;
        }
    }

    /**
     * These capability operations are not offered through this kit. Each returns UNSUPPORTED
     * without calling it.
     */
    @Override
    public int setApState(boolean isEnable) {
        return NetQosLevels.UNSUPPORTED;
    }

    @Override
    public int getAppDenyFlag() {
        return NetQosLevels.UNSUPPORTED;
    }

    @Override
    public int setSocketPriority(String host, int port, int priority) {
        return NetQosLevels.UNSUPPORTED;
    }

    @Override
    public int clearSocketPriority(String host, int port, int priority) {
        return NetQosLevels.UNSUPPORTED;
    }

    @Override
    public int getNetworkScore() {
        return NetQosLevels.UNSUPPORTED;
    }

    @Override
    public int setRealTimeEvent(int priority) {
        return NetQosLevels.UNSUPPORTED;
    }

    /**
     * An inner, non-static class so that handleMessage can pass the enclosing helper to the static
     * dispatchers.
     */
    public class KitHandler extends Handler {
        public KitHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg == null) {
                LogUtil2.error("DraroToHelper", "handleMessage msg is illegal");
                return;
            }
            LogUtil2.info("DraroToHelper", "kitHandler handleMessage, msg = " + msg.toString());
            // The what value selects the handler: 0 registration, 1 fence event, 2 QoE change.
            // Other values are only logged.
            switch (msg.what) {
                case 0: {
                    dispatchRegisterMessage(DraroToHelper.this, msg);
                    return;
                }
                case 1: {
                    dispatchFenceMessage(DraroToHelper.this, msg);
                    return;
                }
                case 2: {
                    dispatchQoeMessage(DraroToHelper.this, msg);
                    return;
                }
            }
            LogUtil2.error("DraroToHelper", "msg is unknown, msg:" + msg.what);
        }
    }

    /**
     * When arg1 is 1, obj holds an Integer result code. 0 sets `registered` to true and anything
     * else sets it to false, after which the outcome is perf-logged with the kit version, which
     * costs another reflective call. When arg1 is 2, obj holds a state that is only logged.
     */
    public final void handleRegisterResult(Message message) {
        if (message == null) {
            LogUtil2.error("DraroToHelper", "handleRegisterResultAndDraroToState failed as msg is null");
            return;
        }
        int mainMsgType = message.arg1;
        LogUtil2.info("DraroToHelper", "handleRegisterResultAndDraroToState msg= " + message.toString());
        switch (mainMsgType) {
            case 1: {
                int resultCode = ((Integer) message.obj).intValue();
                if (resultCode == 0) {
                    LogUtil2.info("DraroToHelper", "draroto kit register success");
                    registered = true;
                } else {
                    registered = false;
                    LogUtil2.info("DraroToHelper", "draroto kit register fail, code = " + resultCode);
                }
                DraroToPerfLogger.perfVendorAuthLog(resultCode, registered, getDraroToVersion());
                return;
            }
            case 2: {
                int turboStateResult = ((Integer) message.obj).intValue();
                LogUtil2.info("DraroToHelper", "draroto available state change, turboStateResult = " + turboStateResult);
                return;
            }
        }
        LogUtil2.error("DraroToHelper", "state msg is unknown, msg:" + message.what);
    }

    /**
     * Needs a Bundle in obj; arg1 is the event id and the Bundle's "action" is the fence action.
     * Only event 103 is examined. For example, with event 103, action 2 and duration 1500, the
     * listener gets onNetEvent(3, 1500) and the perf log carries lagsDuration "1500" and no
     * lagInterval.
     */
    public final void handleFenceEvent(Message message) {
        Bundle extraData;
        int eventId;
        int action;
        if (message == null || !(message.obj instanceof Bundle)) {
            LogUtil2.error("DraroToHelper", "handleFenceEventNotify failed as msg is error");
            return;
        }
        // -1 marks a value that was not read. The perf logger leaves out non-positive values.
        int lagInterval = -1;
        int lagsDuration = -1;
        eventId = message.arg1;
        extraData = (Bundle) message.obj;
        action = extraData.getInt(DraroToConstants.KEY_ACTION);
        LogUtil2.info("DraroToHelper", "handleFenceEventNotify, eventId:" + eventId + ", fenceAction:" + action);
        if (eventId == DraroToConstants.EVENT_ID_103) {
            if (action == DraroToConstants.FENCE_ACTION_APPROACHING) {
                lagInterval = extraData.getInt(DraroToConstants.KEY_ESTIMATED_INTERVAL);
                LogUtil2.info("DraroToHelper", "APPROACHING_LAGS_FENCE, interval = " + lagInterval);
            }
            if (action == DraroToConstants.FENCE_ACTION_ENTERING) {
                lagsDuration = extraData.getInt(DraroToConstants.KEY_ESTIMATED_LAGS_DURATION);
                LogUtil2.info("DraroToHelper", "ENTERING_LAGS_FENCE, duration = " + lagsDuration);
                // Only positive durations reach the listener, so a duration that is missing (read
                // as 0) or negative triggers nothing.
                if (qoeListener != null && lagsDuration > 0) {
                    qoeListener.onNetEvent(3, lagsDuration);
                }
            }
            if (action == DraroToConstants.FENCE_ACTION_OUT) {
                LogUtil2.info("DraroToHelper", "OUT_OF_LAGS_FENCE");
            }
        }
        // Runs for every well-formed message, including event ids other than 103.
        DraroToPerfLogger.perfFenceEventLog(eventId, action, getDraroToVersion(), lagInterval, lagsDuration);
    }

    /**
     * These static dispatchers forward KitHandler's messages; the QoE one ignores the helper
     * instance.
     */
    public static void dispatchRegisterMessage(DraroToHelper draroToHelper, Message message) {
        draroToHelper.handleRegisterResult(message);
    }

    public static void dispatchFenceMessage(DraroToHelper draroToHelper, Message message) {
        draroToHelper.handleFenceEvent(message);
    }

    public static void dispatchQoeMessage(DraroToHelper draroToHelper, Message message) {
        handleQoeStateChanged(message);
    }

    /**
     * Only state 201 is logged with its interface id and QoE level. Other states are accepted and
     * ignored.
     */
    public static void handleQoeStateChanged(Message message) {
        int qoeState;
        Bundle extraData;
        if (message == null) {
            LogUtil2.warn("DraroToHelper", "handleQoeStateChanged failed as msg is null");
            return;
        }
        LogUtil2.info("DraroToHelper", "handleQoeStateChanged msg= " + message.toString());
        qoeState = message.arg1;
        extraData = (Bundle) message.obj;
        if (qoeState == DraroToConstants.EVENT_ID_201) {
            LogUtil2.info("DraroToHelper", "handleQoeStateChanged, netIfaceId= " + extraData.getInt(DraroToConstants.KEY_NET_IFACE_ID) + ", qoeLevel= " + extraData.getInt(DraroToConstants.KEY_QOE_LEVEL));
        }
    }
}
