package netqos;

/**
 * Values of the vendor network-QoS answers: levels (unknown, poor, good, excellent; the Honor kit's default, four
 * and five), the answers for an unavailable capability (negative), and the version of an unknown kit.
 */
public final class NetQosLevels {
    public static final int DEFAULT_VALUE = -1;
    public static final int NOT_ENABLED = -2;
    public static final int NOT_AUTHED = -3;
    public static final int UNSUPPORTED = -4;
    public static final int NULL_RESULT = -5;
    public static final int EXCEPTION = -6;

    public static final int QOS_UNKNOWN = 0;
    public static final int QOS_POOR = 1;
    public static final int QOS_GOOD = 2;
    public static final int QOS_EXCELLENT = 3;

    public static final int QOS_DEFAULT = 0;
    public static final int QOS_KIT_LEVEL_FOUR = 4;
    public static final int QOS_KIT_LEVEL_FIVE = 5;

    public static final String DEFAULT_VERSION = "0";

    private NetQosLevels() {
    }
}
