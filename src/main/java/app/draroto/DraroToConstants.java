/*
 * Holds the int codes and Bundle key strings that the kit bridge in this package shares: result,
 * flag, scene, fence-action, event-id, capability and error values, and the keys used to read the
 * Bundles the kit posts. Some names share one value, such as PRIORITY_NONE and PRIORITY_LOW (both
 * 0) or KEY_ACTION_TYPE and KEY_ACTION (both "action"). Code that compares against such a pair
 * cannot tell its two names apart. DraroToHelper matches the fence-action and event-id codes
 * against fields of incoming kit messages.
 */
package app.draroto;

/**
 * Only static constants, so nothing needs an instance; refer to the values through the class name.
 */
public class DraroToConstants {

    public static final int RESULT_UNKNOWN = -1;
    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_FAIL = 1;

    public static final int PRIORITY_NONE = 0;
    public static final int PRIORITY_LOW = 0;
    public static final int PRIORITY_HIGH = 1;

    /**
     * Apart from FLAG_NONE, the values are distinct powers of two from 1 to 4096, so they can be
     * combined with | and tested with &. For example, FLAG_TWO | FLAG_EIGHT is 10, and 10 &
     * FLAG_EIGHT is non-zero.
     */
    public static final int FLAG_NONE = 0;
    public static final int FLAG_SET = 1;
    public static final int FLAG_TWO = 2;
    public static final int FLAG_FOUR = 4;
    public static final int FLAG_EIGHT = 8;
    public static final int FLAG_SIXTEEN = 16;
    public static final int FLAG_THIRTYTWO = 32;
    public static final int FLAG_SIXTYFOUR = 64;
    public static final int FLAG_128 = 128;
    public static final int FLAG_256 = 256;
    public static final int FLAG_512 = 512;
    public static final int FLAG_1024 = 1024;
    public static final int FLAG_2048 = 2048;
    public static final int FLAG_4096 = 4096;

    /**
     * Declared out of numeric order. Use the value, not the position in the file.
     */
    public static final int TYPE_THREE = 3;
    public static final int TYPE_FOUR = 4;
    public static final int TYPE_ONE = 1;
    public static final int TYPE_NONE = 0;

    /**
     * Keys are looked up by exact, case-sensitive text, so they must match the sender's keys
     * character for character.
     */
    public static final String KEY_STATUS = "status";
    public static final String KEY_ACTION_TYPE = "action";

    /**
     * Several names here repeat a value: NET_ZERO and NET_NONE are both 0, NET_ONE and NET_ONE_B
     * are both 1, and NET_FOUR and NET_MASK_4 are both 4.
     */
    public static final int NET_ZERO = 0;
    public static final int NET_ONE = 1;
    public static final int NET_NONE = 0;

    public static final int NET_ONE_B = 1;
    /**
     * The NET_MASK_ values are single bits (2, 4, 8, 16, 32), so they can be ORed together into
     * one mask.
     */
    public static final int NET_MASK_2 = 2;
    public static final int NET_MASK_4 = 4;
    public static final int NET_FOUR = 4;
    public static final int NET_MASK_8 = 8;
    public static final int NET_MASK_16 = 16;
    public static final int NET_MASK_32 = 32;
    public static final int NET_FIVE = 5;

    public static final String LAT_REQ = "LATREQ";
    public static final String TPL_REQ = "TPLREQ";

    public static final String LAT_TYPE = "LAT";

    public static final String TPL_TYPE = "TPL";

    public static final String KEY_MSG_TYPE = "msgType";

    public static final String KFD_TYPE = "KFD";
    public static final String KEY_EXTRA = "extra";
    public static final String BW_REQ_UPLINK = "BWREQ_UL";

    public static final String BW_REQ_DOWNLINK = "BWREQ_DL";


    public static final String KEY_RATE = "rate";
    public static final String KEY_ACTION = "action";
    public static final String KEY_TARGET_NET_IFACE = "targetNetIface";

    public static final String KEY_RESET_FLAG = "resetFlag";
    public static final String KEY_REASON = "reason";

    public static final int SCENE_NONE = 0;
    public static final int SCENE_APPROACHING = 1;
    public static final int SCENE_ENTERING = 2;
    public static final int SCENE_OUT = 3;
    public static final int SCENE_LAGS = 4;

    public static final int MODE_NONE = 0;
    public static final int MODE_ONE = 1;

    /**
     * handleFenceEvent compares these with the Bundle's "action" int. 1 reads the estimated
     * interval, 2 reads the lag duration and may notify the listener, and 0 only logs. 3 has no
     * branch there, and the declaration order is not numeric.
     */
    public static final int FENCE_ACTION_OUT = 0;
    public static final int FENCE_ACTION_ENTERING = 2;
    public static final int FENCE_ACTION_APPROACHING = 1;
    public static final int FENCE_ACTION_THREE = 3;

    public static final int SCENE_TYPE_NONE = 0;
    public static final int SCENE_TYPE_ONE = 1;
    public static final int SCENE_TYPE_TWO = 2;
    public static final int SCENE_TYPE_THREE = 3;

    public static final int STATE_ONE = 1;
    public static final int STATE_TWO = 2;

    public static final int STATUS_NONE = 0;
    public static final int STATUS_ONE = 1;

    public static final int BOUND_ERROR = -1;
    public static final int BOUND_SUCCESS = 0;

    /**
     * Of these IDs, DraroToHelper compares only two. It acts on 103 in handleFenceEvent and logs
     * details only for 201 in handleQoeStateChanged.
     */
    public static final int EVENT_ID_101 = 101;
    public static final int EVENT_ID_102 = 102;
    public static final int EVENT_ID_103 = 103;
    public static final int EVENT_ID_104 = 104;
    public static final int EVENT_ID_105 = 105;
    public static final int EVENT_ID_201 = 201;
    public static final int EVENT_ID_301 = 301;
    public static final int EVENT_ID_302 = 302;
    public static final int EVENT_ID_401 = 401;

    public static final int ROLE_NONE = 0;
    public static final int ROLE_PRIMARY = 1;

    public static final int QOE_FLAG_NONE = 0;
    public static final int QOE_FLAG_ONE = 1;
    public static final int QOE_FLAG_TWO = 2;
    /**
     * Keys for Bundles delivered by the kit. KEY_NET_IFACE_ID and KEY_QOE_LEVEL are read both by
     * getNetworkQoeFromKit and by handleQoeStateChanged. Bundle.getInt returns 0 when a key is
     * absent, so a missing level reads as 0.
     */
    public static final String KEY_FD = "fd";
    public static final String KEY_ACC_STATUS = "accStatus";
    public static final String KEY_SCENE = "scene";
    public static final String KEY_NET_IFACE_ID = "netIfaceId";
    public static final String KEY_QOE_LEVEL = "qoeLevel";
    public static final String KEY_UID = "uid";
    public static final String KEY_SUB_SCENE = "subScene";
    public static final String KEY_ESTIMATED_INTERVAL = "estimatedInterval";
    public static final String KEY_ESTIMATED_LAGS_DURATION = "estimatedLagsDuration";
    public static final String KEY_LAG_PHENOMENON = "lagPhenomenon";
    public static final String KEY_LAG_BEGIN = "lagBegin";
    public static final String KEY_LAG_END = "lagEnd";
    public static final String KEY_PROBABILITY = "probability";
    public static final String KEY_LAG_DOMAIN_NAME = "lagDomainName";
    public static final String KEY_BOUND_RESULT = "boundResult";
    public static final String KEY_BOUND_IFACE = "boundIface";

    /**
     * Each value equals its suffix, which is the bit weight and not a bit index. For example,
     * CAPABILITY_BIT_8 is 8, which is 1 << 3. Each BIT_n and FLAG_n pair holds the same number.
     */
    public static final int CAPABILITY_BIT_0 = 0;
    public static final int CAPABILITY_BIT_1 = 1;
    public static final int CAPABILITY_BIT_2 = 2;

    public static final int CAPABILITY_FLAG_0 = 0;
    public static final int CAPABILITY_FLAG_1 = 1;
    public static final int CAPABILITY_FLAG_2 = 2;

    public static final int CAPABILITY_BIT_4 = 4;
    public static final int CAPABILITY_FLAG_4 = 4;

    public static final int CAPABILITY_BIT_8 = 8;
    public static final int CAPABILITY_FLAG_8 = 8;

    public static final int CAPABILITY_BIT_16 = 16;
    public static final int CAPABILITY_BIT_32 = 32;
    public static final int CAPABILITY_BIT_64 = 64;

    /**
     * These are 1 << 13 through 1 << 17, so they do not overlap the smaller capability bits above.
     */
    public static final int CAPABILITY_BIT_8192 = 8192;
    public static final int CAPABILITY_BIT_16384 = 16384;
    public static final int CAPABILITY_BIT_32768 = 32768;
    public static final int CAPABILITY_BIT_65536 = 65536;
    public static final int CAPABILITY_BIT_131072 = 131072;

    /**
     * Failure codes are negative and named by their magnitude. ERROR_CODE_MINUS_99 has the same
     * value as the literal -99 that DraroToHelper uses when a kit call returns no Integer.
     */
    public static final int ERROR_CODE_NONE = 0;
    public static final int ERROR_CODE_MINUS_1 = -1;
    public static final int ERROR_CODE_MINUS_2 = -2;
    public static final int ERROR_CODE_MINUS_3 = -3;
    public static final int ERROR_CODE_MINUS_4 = -4;
    public static final int ERROR_CODE_MINUS_5 = -5;
    public static final int ERROR_CODE_MINUS_6 = -6;
    public static final int ERROR_CODE_MINUS_7 = -7;
    public static final int ERROR_CODE_MINUS_8 = -8;
    public static final int ERROR_CODE_MINUS_9 = -9;
    public static final int ERROR_CODE_MINUS_10 = -10;
    public static final int ERROR_CODE_MINUS_11 = -11;
    public static final int ERROR_CODE_MINUS_12 = -12;
    public static final int ERROR_CODE_MINUS_99 = -99;
}
