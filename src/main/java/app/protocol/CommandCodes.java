/*
 * Integer command codes that CommandSender hands to buildFrame, which stores each code's low byte
 * as frame byte 4 and adds it into the checksum.
 */
package app.protocol;

public class CommandCodes {
    public static final int CMD_QUERY_STATE  = 0x85;
    public static final int CMD_SEND_PAIR = 0x21;
    public static final int CMD_SEND_TEXT = 0x31;

    public static final int CMD_QUERY_CONFIG = 0x23;
    public static final int CMD_QUERY_VERSION = 0x22;
    public static final int CMD_QUERY_STATUS = 0x19;

    public static final int CMD_SEND_KEYED = 0x86;

    public static final int CMD_SEND_IDENTIFIED = 0x88;
    public static final int CMD_SEND_TRIPLE_A = 0x18;
    public static final int CMD_SEND_TRIPLE_B = 0x20;
    public static final int CMD_SEND_TRIPLE_C = 0x1A;

}
