package app.storage;

/** One storage call: where it went, the method and its parameters, and how long it took (ms). */
public class CallRecord {
    public long costTime;
    public String key;
    public String className;
    public String methodName;
    public int paramCount;
    public String paramTypes;
}
