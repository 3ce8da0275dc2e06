package app.protocol;

import com.sollator.bluesdk.utils.WaterCodeListener;

import java.util.Arrays;

/**
 * Parses what the device sends back and calls the page's WaterCodeListener. Replies come the way CommandSender
 * sends: a line '#' + the frame as ASCII hex + '\n', the frame being 60 00 len 80 cmd 00 payload checksum 16 with
 * the command of the request it answers. The payload's first byte is the result (0 = success); the rest is
 * big-endian:
 * <ul>
 * <li>0x23 configuration: status, mode, bound project (4), user (4), random (4), MAC type high, low, price (2),
 * remaining seconds (2), protocol type;</li>
 * <li>0x85 record: time yyMMddHHmmss (6, BCD), project (4), money (4), account (4), account type, amount (4,
 * signed), kind;</li>
 * <li>0x88 key: type, then the key;</li> <li>0x19: rate state;</li>
 * <li>0x31, 0x21: the device's data; 0x22, 0x86: nothing more.</li>
 * </ul>
 */
public class BleDataHelper {
    private static WaterCodeListener listener;
    private static final ByteAccumulator line = new ByteAccumulator();

    public static void setListener(WaterCodeListener l) {
        listener = l;
        line.drain();
    }

    /** Takes the bytes as they arrive; each complete line is parsed. */
    public static void parseData(byte[] bytes) {
        for (byte b : bytes) {
            if (b == 0x0a) {
                byte[] text = line.drain();
                if (text.length > 1 && text[0] == '#') {
                    handleFrame(HexUtil.hexToBytes(new String(text, 1, text.length - 1).trim()));
                }
            } else {
                line.append(new byte[]{b});
            }
        }
    }

    private static void handleFrame(byte[] f) {
        // Length, framing and checksum must hold, else the line is dropped.
        if (listener == null || f == null || f.length < 9 || f[0] != 0x60 || f[f.length - 1] != 0x16
                || (f[2] & 0xff) != f.length - 5) {
            return;
        }
        int sum = 0;
        for (int i = 3; i < f.length - 2; i++) {
            sum += f[i] & 0xff;
        }
        if ((sum & 0xff) != (f[f.length - 2] & 0xff)) {
            return;
        }
        int cmd = f[4] & 0xff;
        byte[] p = Arrays.copyOfRange(f, 6, f.length - 2);
        boolean ok = p[0] == 0;
        byte[] rest = Arrays.copyOfRange(p, 1, p.length);
        switch (cmd) {
            case CommandCodes.CMD_QUERY_CONFIG:
                if (rest.length < 21) {
                    listener.chaxueNewshebeiOnback(false, 0, 0, 0, 0, rest, null, 0, 0, 0, 0, "");
                    break;
                }
                listener.chaxueNewshebeiOnback(ok, rest[0] & 0xff, rest[1] & 0xff, num(rest, 2, 4), num(rest, 6, 4), rest,
                        Arrays.copyOfRange(rest, 10, 14), rest[14] & 0xff, rest[15] & 0xff, num(rest, 16, 2),
                        num(rest, 18, 2), HexUtil.bytesToHex(new byte[]{rest[20]}));
                break;
            case CommandCodes.CMD_QUERY_STATE:
                if (rest.length < 24) {
                    listener.caijishujuOnback(false, "", 0, 0, 0, 0, 0, 0, rest);
                    break;
                }
                listener.caijishujuOnback(ok, HexUtil.bytesToHex(Arrays.copyOfRange(rest, 0, 6)), num(rest, 6, 4),
                        num(rest, 10, 4), num(rest, 14, 4), rest[18] & 0xff, num(rest, 19, 4), rest[23] & 0xff, rest);
                break;
            case CommandCodes.CMD_SEND_TEXT:
                listener.startDeal(ok, rest);
                break;
            case CommandCodes.CMD_SEND_PAIR:
                listener.xiafafeilvOnback(ok, rest);
                break;
            case CommandCodes.CMD_QUERY_VERSION:
                listener.stopDeal(ok);
                break;
            case CommandCodes.CMD_SEND_KEYED:
                listener.fanhuicunchuOnback(ok);
                break;
            case CommandCodes.CMD_SEND_IDENTIFIED:
                listener.settingKeyCallback(ok, rest.length > 0 ? rest[0] & 0xff : 0,
                        rest.length > 1 ? HexUtil.bytesToHex(Arrays.copyOfRange(rest, 1, rest.length)) : "");
                break;
            case CommandCodes.CMD_QUERY_STATUS:
                listener.jieshufeilvOnback(ok, rest.length > 0 ? rest[0] & 0xff : 0);
                break;
        }
    }

    private static int num(byte[] b, int off, int len) {
        int v = 0;
        for (int i = 0; i < len; i++) {
            v = (v << 8) | (b[off + i] & 0xff);
        }
        return v;
    }
}
