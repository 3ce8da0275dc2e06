/*
 * Converts between byte arrays, hexadecimal text and Java strings, plus helpers for zero padding
 * and MAC formatting. Table-driven encoders map each byte's two nibbles to digits from a supplied
 * or static char array, while bytesToHex and stringToSpacedHex build their digits themselves.
 * Decoders read two characters per byte but handle bad input differently: hexToBytes throws, and
 * hexToUtf8String logs the error and leaves a zero byte. All members are static.
 */
package app.protocol;

import android.text.TextUtils;

public class HexUtils {
    /**
     * Each byte becomes two digits, high nibble first, so the output is twice the input length;
     * byte 0xA7 gives table indices 10 then 7.
     */
    public static char[] encodeHex(byte[] data, char[] toDigits) {
        int l = data.length;
        char[] out = new char[l << 1];
        int i = 0;
        for (int j = 0; i < l; ++i) {
            out[j++] = toDigits[(0xF0 & data[i]) >>> 4];
            out[j++] = toDigits[0xF & data[i]];
        }
        return out;
    }

    public static String padString(String source, int length, int pos) {
        // Pos 0 prepends and pos 1 appends one zero per pass until the length is reached, so
        // padString("7F", 4, 0) yields "007F".
        while (source.length() < length) {
            StringBuffer sb = new StringBuffer();
            switch (pos) {
                case 0:
                    sb.append("0").append(source);
                    break;
                case 1:
                    sb.append(source).append("0");
                    break;
            }
            source = sb.toString();
        }
        return source;
    }

    public static String formatMacAddress(String mac) {
        if (!TextUtils.isEmpty(mac)) {
            // A bare hex string gets a colon after every two characters and the trailing colon is
            // then cut, so "a1b2c3" becomes "A1:B2:C3". Null or empty input comes back unchanged.
            if (!mac.contains(":")) {
                mac = mac.replaceAll("(.{2})", "$1:");
                mac = mac.substring(0, mac.length() - 1);
            }
            mac = mac.toUpperCase();
        }
        return mac;
    }

    public static String encodeHexString(byte[] data, char[] toDigits) {
        return new String(encodeHex(data, toDigits));
    }

    public static int hexValue(char ch, int pos) {
        // Character.digit accepts both letter cases and returns -1 for a non-hex character, which
        // is reported with its position.
        int value = Character.digit(ch, 16);
        if (value == -1)
            throw new RuntimeException("Illegal hexadecimal character " + ch + " at index " + pos);

        return value;
    }

    public static byte[] hexToBytes(char[] hex) {
        int length = hex.length;

        if ((length & 0x01) != 0)
            throw new RuntimeException("Odd number of characters.");

        byte[] out = new byte[length >> 1];

        // j advances twice per pass, reading the high nibble and then the low one, so "1F" gives
        // (1 << 4) | 15 = 31. The odd-length check above keeps hex[++j] in range.
        for (int i = 0, j = 0; j < length; ++j) {
            int f = hexValue(hex[j], j);
            f <<= 4;
            f |= hexValue(hex[++j], j);
            out[i++] = (byte) (f & 0xFF);
        }

        return out;
    }

    public static byte[] parseHexBytes(String str) {
        // Integer division drops a trailing odd character; each pair parses as 0..255 and the byte
        // cast wraps, so "FF" stores -1.
        int len = str.length() / 2;
        System.out.println(len);
        byte[] data = new byte[len];
        for (int i = 0; i < len; i++) {
            data[i] = (byte) Integer.parseInt(str.substring(i * 2, i * 2 + 1) + str.substring(i * 2 + 1, i * 2 + 2), 16);
        }
        return data;
    }

    public static String hexToText(String str) {
        // Upper-casing lets lowercase digits match the table; the bytes are then decoded with the
        // platform default charset.
        char[] array = str.toUpperCase().toCharArray();
        int len = str.length() / 2;
        byte[] data = new byte[len];
        for (int i = 0; i < len; i++) {
            data[i] = (byte) ((("0123456789ABCDEF".indexOf(array[i * 2])) * 16 + "0123456789ABCDEF".indexOf(array[i * 2 + 1])) & 0xff);
        }
        return new String(data);
    }

    public static boolean hasNonZeroPrefix(String str) {
        if (str == null || str.isEmpty()) {
            return false;
        }
        // True unless the first two characters are "00"; null and empty input give false.
        return !str.substring(0, 2).equals("00");
    }

    public static String stringToSpacedHex(String str) {
        char[] array = "0123456789ABCDEF".toCharArray();
        StringBuilder sb = new StringBuilder("");
        // Bytes come from the default charset; each one becomes two uppercase digits and a space,
        // and trim drops the last space, so "AB" gives "41 42".
        byte[] bs = str.getBytes();
        for (int i1 = 0; i1 < bs.length; i1++) {
            int bit = (bs[i1] & 0x0f0) >> 4;
            sb.append(array[bit]);
            bit = bs[i1] & 0x0f;
            sb.append(array[bit]);
            sb.append(' ');
        }
        return sb.toString().trim();
    }

    public static String stringToHex(String s) {
        String str = "";
        for (int i = 0; i < s.length(); i++) {
            int ch = (int) s.charAt(i);
            // Digits are not padded, so widths vary: 'A' gives "41" but a newline gives "a".
            String s4 = Integer.toHexString(ch);
            str = str + s4;
        }
        return str;
    }

    public static String stringToUnicodeHex(String s) throws Exception {
        StringBuilder str = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            String strHex = Integer.toHexString(c);
            // Both branches append the same unpadded hex of the UTF-16 char, so the output matches
            // stringToHex.
            if (c > 128)
                str.append("" + strHex);
            else
                str.append("" + strHex);
        }
        return str.toString();
    }

    public static String hexToUtf8String(String str) {
        int len = str.length() / 2;
        byte[] data = new byte[len];
        for (int i = 0; i < len; i++) {
            try {
                // A pair that fails to parse is logged and leaves a zero byte; if decoding fails,
                // the hex input is returned.
                data[i] = (byte) (Integer.parseInt(str.substring(i * 2, 2 * (i + 1)), 16) & 0xFF);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        try {
            str = new String(data, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }


    // Each 6-character group: characters 2..4 are the high byte, 4..6 the low byte of a code point.
    public static String hexToUnicodeChars(String str) {
        int len = str.length() / 6;
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < len; i++) {
            String split = str.substring(i * 6, (i + 1) * 6);
            String sub1 = split.substring(2, 4);
            String sub2 = split.substring(4);
            // Appending "00" multiplies the high byte by 256, so group "004E2D" gives 0x4E00 +
            // 0x2D = 0x4E2D. A trailing partial group is ignored.
            sub1 = sub1 + "00";
            int max = Integer.valueOf(sub1, 16) + Integer.valueOf(sub2, 16);
            char[] chars = Character.toChars(max);
            builder.append(new String(chars));
        }
        return builder.toString();
    }

    public final static char[] digitsUpper = new char[]{

    };
    public final static char[] digitsLower = new char[]{

    };


    public static char[] encodeHexUpper(byte[] data) {
        return encodeHexWithCase(data, true);
    }


    public static char[] encodeHexWithCase(byte[] data, boolean toUpperCase) {
        return encodeHex(data, toUpperCase ? digitsUpper : digitsLower);
    }


    public static String toHexString(byte[] data) {
        return toHexStringWithCase(data, true);
    }

    public static String toHexStringWithCase(byte[] data, boolean toUpperCase) {
        return encodeHexString(data, toUpperCase ? digitsUpper : digitsLower);
    }

    public static String bytesToHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder("");
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF stops sign extension, so -1 gives "ff" rather than "ffffffff"; a
            // single digit gets a leading zero, so 5 gives "05".
            String hexString = Integer.toHexString(bytes[i] & 0xFF);
            if (hexString.length() == 1)
                hexString = '0' + hexString;

            builder.append(hexString);
        }

        return builder.toString().toUpperCase().trim();
    }
}
