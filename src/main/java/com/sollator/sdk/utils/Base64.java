package com.sollator.sdk.utils;

import java.util.Arrays;

/**
 * Decoder for the "+/" alphabet with '=' padding. Line breaks are understood only as CRLF after
 * every 76 characters.
 */
public class Base64 {

    // 字典
    public static final char[] CA = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

    // 解码对照表
    public static final int[] IA = new int[256];
    /**
     * 初始化解码对照表
     */
    static {
        // 初始化解码表，-1表示非法字符
        Arrays.fill(IA, -1);
        // Characters outside CA keep -1, so the trim loops treat them as illegal. A char of 256 or
        // above has no entry and makes the lookup throw ArrayIndexOutOfBoundsException.
        for (int i = 0, iS = CA.length; i < iS; i++)
            IA[CA[i]] = i;
        // = 表示填充
        IA['='] = 0;
    }

    /**
     * Decodes len chars starting at off. Only leading and trailing illegal chars are skipped;
     * inner ones other than the CRLF breaks go through the lookup as -1.
     */
    public static byte[] decodeFast(char[] data, int off, int len) {
        // 输入长度为0，直接返回
        if (len == 0)
            return new byte[0];

        int sIx = off, eIx = off + len - 1;// start at the begin and end at the
        // end of array
        // 去除开头的非法字符
        while (sIx < eIx && IA[data[sIx]] < 0)
            sIx++;
        // 去除结尾的非法字符
        while (eIx > 0 && IA[data[eIx]] < 0)
            eIx--;

        // 判断填充位数
        int pad = data[eIx] == '=' ? (data[eIx - 1] == '=' ? 2 : 1) : 0;// '='
        // can
        // also
        // be
        // at
        // the
        // beginning
        // of
        // a
        // chunk
        int cCnt = eIx - sIx + 1;// length of Data we cut out
        // Each full 78-char line (76 data chars + CRLF) removes 2 chars from the count. Example
        // "TWE=": cCnt 4, pad 1, len2 = (4*6>>3) - 1 = 2.
        int sepCnt = len > 76 ? (data[off + 76] == '\r' ? cCnt / 78 : 0) << 1 : 0;

        // 因为原本每3个byte要用4个byte存储
        // 所以实际长度需要减去分隔符的长度然后除以4乘以3
        // 然后减去填充位数
        int len2 = ((cCnt - sepCnt) * 6 >> 3) - pad;
        // 声明输出字节数组
        byte[] d = new byte[len2];// Preallocate byte[] of exact length

        // Decode all but the last 0 - 2 bytes.
        int d2 = 0;
        // 每4个字符解码为3个字节
        for (int cc = 0, eLen = (len2 / 3) * 3; d2 < eLen; ) {
            // Four 6-bit values fill 24 bits; the three output bytes are bits 23-16, 15-8 and 7-0.
            int i = IA[data[sIx]] << 18 | IA[data[sIx + 1]] << 12 | IA[data[sIx + 2]] << 6
                    | IA[data[sIx + 3]];

            // 通过位移移出3个字节
            d[d2] = (byte) (i >> 16);
            d[d2 + 1] = (byte) (i >> 8);
            d[d2 + 2] = (byte) i;

            // Add optional line separator
            if (sepCnt > 0 && ++cc == 19) {
                cc = 0;
                sIx += 6;// 2 more for CR + LF
            } else
                sIx += 4;
            d2 += 3;

        }
      

        // Decode last 1-3 bytes
        if (d2 < len2) {

            // The 2 or 3 remaining non-pad chars go into the top of the 24 bits. Only len2 - d2
            // bytes are written from them.
            int i = 0;
            for (int j = 0; sIx <= eIx - pad; j++, sIx++)
                i |= IA[data[sIx]] << (18 - j * 6);

            for (int r = 16; d2 < len2; r -= 8)
                d[d2++] = (byte) (i >> r);
        }

        return d;
    }

    /**
     * Same steps as the char[] version, reading through charAt.
     */
    public static byte[] decodeFast(String sArr, int off, int len) {

        // Check special case
        if (len == 0)
            return new byte[0];

        int sIx = off;
        int eIx = off + len - 1;// start at the begin and end at the end of
        // array

        while (sIx < eIx && IA[sArr.charAt(sIx)] < 0)
            sIx++; // Skip illegal chars
        while (eIx > 0 && IA[sArr.charAt(eIx)] < 0)
            eIx--;
        int pad = sArr.charAt(eIx) == '=' ? (sArr.charAt(eIx - 1) == '=' ? 2 : 1) : 0;// '='
        // can
        // also
        // be
        // at
        // the
        // beginning
        // of
        // a
        // chunk
        int cCnt = eIx - sIx + 1;// length of Data we cut out
        int sepCnt = len > 76 ? (sArr.charAt(off + 76) == '\r' ? cCnt / 78 : 0) << 1 : 0;

        int len2 = ((cCnt - sepCnt) * 6 >> 3) - pad;
        byte[] d = new byte[len2];// Preallocate byte[] of exact length

        // Decode all but the last 0 - 2 bytes.
        int d2 = 0;
        for (int cc = 0, eLen = (len2 / 3) * 3; d2 < eLen; ) {
            // Assemble three bytes into an int from four "valid" characters.
            int i = IA[sArr.charAt(sIx)] << 18 | IA[sArr.charAt(sIx + 1)] << 12
                    | IA[sArr.charAt(sIx + 2)] << 6 | IA[sArr.charAt(sIx + 3)];

            // Add the bytes
            d[d2] = (byte) (i >> 16);
            d[d2 + 1] = (byte) (i >> 8);
            d[d2 + 2] = (byte) i;

            // Add optional line separator
            if (sepCnt > 0 && ++cc == 19) {
                cc = 0;
                sIx += 6;// 2 more for CR + LF
            } else
                sIx += 4;
            d2 += 3;
        }

        // Decode last 1-3 bytes (incl '=') into 1-3 bytes
        if (d2 < len2) {
            // Assemble remaining bytes w padding into an int from four "valid"
            // characters
            int i = 0;
            for (int j = 0; sIx <= eIx - pad; j++)
                i |= IA[sArr.charAt(sIx++)] << (18 - j * 6);

            for (int r = 16; d2 < len2; r -= 8)
                d[d2++] = (byte) (i >> r);
        }

        return d;
    }

    /**
     * Decodes the whole string. An empty string gives an empty array.
     */
    public static byte[] decodeFast(String s) {

        // Check special case
        int sLen = s.length();
        if (sLen == 0)
            return new byte[0];

        int sIx = 0;
        int eIx = sLen - 1;// start at the begin and end at the end of
        // array

        while (sIx < eIx && IA[s.charAt(sIx) & 0xff] < 0)
            sIx++; // Skip illegal chars
        while (eIx > 0 && IA[s.charAt(eIx) & 0xff] < 0)
            eIx--;
        int pad = s.charAt(eIx) == '=' ? (s.charAt(eIx - 1) == '=' ? 2 : 1) : 0;// '='
        // can
        // also
        // be
        // at
        // the
        // beginning
        // of
        // a
        // chunk
        int cCnt = eIx - sIx + 1;// length of Data we cut out
        int sepCnt = sLen > 76 ? (s.charAt(76) == '\r' ? cCnt / 78 : 0) << 1 : 0;

        int len2 = ((cCnt - sepCnt) * 6 >> 3) - pad;
        byte[] d = new byte[len2];// Preallocate byte[] of exact length

        // Decode all but the last 0 - 2 bytes.
        int d2 = 0;
        for (int cc = 0, eLen = (len2 / 3) * 3; d2 < eLen; ) {
            // Assemble three bytes into an int from four "valid" characters.
            int i = IA[s.charAt(sIx)] << 18 | IA[s.charAt(sIx + 1)] << 12
                    | IA[s.charAt(sIx + 2)] << 6 | IA[s.charAt(sIx + 3)];

            // Add the bytes
            d[d2] = (byte) (i >> 16);
            d[d2 + 1] = (byte) (i >> 8);
            d[d2 + 2] = (byte) i;

            // Add optional line separator
            if (sepCnt > 0 && ++cc == 19) {
                cc = 0;
                sIx += 6;// 2 more for CR + LF
            } else
                sIx += 4;
            d2 += 3;
        }

        // Decode last 1-3 bytes (incl '=') into 1-3 bytes
        if (d2 < len2) {
            // Assemble remaining bytes w padding into an int from four "valid"
            // characters
            int i = 0;
            for (int j = 0; sIx <= eIx - pad; j++)
                i |= IA[s.charAt(sIx++)] << (18 - j * 6);

            for (int r = 16; d2 < len2; r -= 8)
                d[d2++] = (byte) (i >> r);
        }

        return d;
    }
}
