/*
 * Integer result codes grouped by range: zero for success, negatives from -101 for errors, 100 to
 * 110 for states and 200 to 203 for statuses.
 */
package app.codes;

/**
 * 结果代码定义类
 */
public class ResultCodes {
    
    public static final int SUCCESS = 0;
    
    /**
     * Error codes are negative, so any negative result is an error; -111 and -112 are not defined
     * before ERROR_UNKNOWN.
     */
    public static final int ERROR_INIT = -101;
    public static final int ERROR_CAMERA = -102;
    public static final int ERROR_DECODE = -103;
    public static final int ERROR_TIMEOUT = -104;
    public static final int ERROR_NETWORK = -105;
    public static final int ERROR_CANCELLED = -106;
    public static final int ERROR_PERMISSION = -107;
    public static final int ERROR_BUSY = -108;
    public static final int ERROR_NOT_FOUND = -109;
    public static final int ERROR_INVALID = -110;
    public static final int ERROR_UNKNOWN = -113;
    
    /**
     * State codes sit in the hundreds, apart from SUCCESS and the errors.
     */
    public static final int STATE_IDLE = 100;
    public static final int STATE_RUNNING = 101;
    public static final int STATE_DONE = 110;
    
    public static final int STATUS_OK = 200;
    public static final int STATUS_CREATED = 201;
    public static final int STATUS_ACCEPTED = 202;
    public static final int STATUS_PARTIAL = 203;
}
