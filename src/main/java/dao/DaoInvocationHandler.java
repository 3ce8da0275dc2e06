/*
 * Wraps a DAO behind a dynamic proxy so every call through it is timed, counted and recorded.
 * invoke sorts the method by its name prefix with classifyMethod, bumps a counter on the shared
 * UniformStorageStatisManager under helper.key, and forwards the call to target by reflection. It
 * then builds a CallRecord with the elapsed time and a joined parameter-type string and passes it
 * to submitIfSlow. A failure is unwrapped and rethrown only after the record is submitted, so
 * failing calls are timed too.
 */
package dao;

import android.os.SystemClock;
import android.text.TextUtils;

import com.alipay.mobile.common.logging.api.LoggerFactory;

import app.storage.CallRecord;
import app.storage.UniformStorageStatisManager;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class DaoInvocationHandler<T> implements InvocationHandler {
    private static final String POSTFIX = "##";
    public static final String TAG = "DaoInvocationHandler";
    public static final String QUERY_PREFIX = "query";
    public static final String UPDATE_PREFIX = "update";
    public static final String DELETE_PREFIX = "delete";
    public static final String EXECUTE_PREFIX = "execute";
    public static final String CREATE_PREFIX = "create";
    private static final int TYPE_INVALID = -1;
    private static final int TYPE_QUERY = 0;
    private static final int TYPE_OTHER = 1;
    /**
     * target receives every forwarded call; helper supplies the key used for both the counters and
     * the CallRecord, plus the entity class name.
     */
    public T target;
    public ProxyInfo helper;
    public UniformStorageStatisManager statsReporter;

    public DaoInvocationHandler(T target, ProxyInfo proxyInfo) {
        this.target = target;
        this.helper = proxyInfo;
        this.statsReporter = UniformStorageStatisManager.getInstance();
    }

    /**
     * Joins simple type names with "##", so (String, int) gives "String##int"; a null or empty
     * array gives "", which is what no-argument methods record.
     */
    public final String joinParamTypes(Class<?>[] clsArr) {
        if (clsArr == null || clsArr.length == 0) {
            return "";
        }
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < clsArr.length; i++) {
            stringBuilder.append(clsArr[i].getSimpleName());
            if (i != clsArr.length - 1) {
                stringBuilder.append(POSTFIX);
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Prefix match only, checked in order: "queryForId" and "executeRaw" give TYPE_QUERY,
     * "createOrUpdate" gives TYPE_OTHER through "create", and anything else, such as "refresh",
     * gives TYPE_INVALID, which is still forwarded and recorded but not counted.
     */
    public final int classifyMethod(String methodName) {
        if (TextUtils.isEmpty(methodName)) {
            return TYPE_INVALID;
        }
        if (methodName.startsWith(QUERY_PREFIX) || methodName.startsWith(EXECUTE_PREFIX)) {
            return TYPE_QUERY;
        }
        if (methodName.startsWith(UPDATE_PREFIX) || methodName.startsWith(DELETE_PREFIX) || methodName.startsWith(CREATE_PREFIX)) {
            return TYPE_OTHER;
        }
        return TYPE_INVALID;
    }

    /**
     * Proxy also routes Object methods such as toString and hashCode here; they classify as
     * TYPE_INVALID. For no-argument methods Proxy passes a null args array, which Method.invoke
     * accepts.
     */
    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        Object result = null;
        Throwable failure = null;
        long elapsedRealtime = SystemClock.elapsedRealtime();
        String name = method.getName();
        int classifyMethod = this.classifyMethod(name);
        try {
            // Counter codes pair by class: a query counts 0 before the call and 1 on failure,
            // other calls count 2 and 3. The attempt is counted before forwarding, so a failed
            // call is counted both as an attempt and as a failure.
            if (classifyMethod == TYPE_QUERY) {
                this.statsReporter.countEvent(this.helper.key, 2, 0);
            } else if (classifyMethod == TYPE_OTHER) {
                this.statsReporter.countEvent(this.helper.key, 2, 2);
            }
            // Failures are logged, then rethrown to the caller after the call record is submitted.
            result = method.invoke(this.target, args);
        } catch (Throwable th) {
            if (classifyMethod == TYPE_QUERY) {
                this.statsReporter.countEvent(this.helper.key, 2, 1);
            } else if (classifyMethod == TYPE_OTHER) {
                this.statsReporter.countEvent(this.helper.key, 2, 3);
            }
            LoggerFactory.getTraceLogger().error(TAG, "name=" + method.getName() + ",th=" + th);
            // Method.invoke wraps the DAO's own exception in InvocationTargetException; unwrapping
            // it means callers see the original, such as a SQLException, not the reflection
            // wrapper.
            failure = th instanceof InvocationTargetException ? ((InvocationTargetException) th).getTargetException() : th;
        }
        CallRecord callRecord = new CallRecord();
        // elapsedRealtime is unaffected by wall-clock changes; the span covers the counter calls
        // as well as the delegated call.
        callRecord.costTime = SystemClock.elapsedRealtime()
                - elapsedRealtime;
        callRecord.key = this.helper.key;
        callRecord.className = this.helper.entityClass;
        callRecord.methodName = name;
        Class[] parameterTypes = method.getParameterTypes();
        callRecord.paramCount = parameterTypes.length;
        callRecord.paramTypes = joinParamTypes(parameterTypes);
        this.statsReporter.submitIfSlow(callRecord);
        if (failure != null) {
            // sneakyThrow lets a checked exception such as SQLException leave invoke unwrapped; if
            // the proxied method does not declare it, Proxy wraps it in
            // UndeclaredThrowableException.
            DaoInvocationHandler.<RuntimeException>sneakyThrow(failure);
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    private static <E extends Throwable> void sneakyThrow(Throwable t) throws E {
        throw (E) t;
    }

    public static class ProxyInfo {
        public String databaseName;
        public String entityClass;
        public String key;
    }
}
