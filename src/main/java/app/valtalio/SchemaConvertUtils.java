/*
 * Turns the string-keyed extension parameters of a LogEvent into a typed NetworkRpcRecord, then
 * hands that record to toSrpcPb. The parse helpers share one rule: empty, null or unparseable text
 * never throws. Instead it yields a sentinel: -1 for numbers, false for flags and "" for text.
 * Numeric text is cut at its first "ms" so that unit-suffixed timings parse. reportRpcSchema
 * copies subType, protocol and version straight from the event, then routes each parameter through
 * the helper that matches the target field's type.
 */
package app.valtalio;

import android.text.TextUtils;

import com.alipay.mobile.framework.MpaasClassInfo;

import netmonitor.LogEvent;
import logging2.LogUtil2;

import java.util.Map;

@MpaasClassInfo(ExportJarName = "unknown", BundleName = "android-phone-mobilesdk-netsdkextdepend",
        Level = "product", Product = ":android-phone-mobilesdk-netsdkextdepend")
public class SchemaConvertUtils {
    /**
     * Example: "120ms" is cut at index 3 to "120" and returns 120. "abc", "ms5", values beyond int
     * range and space-padded text all make Integer.valueOf throw. The exception is logged and -1
     * is returned.
     */
    public static int parseInteger(String str) {
        // A genuine "-1" parses to the same value, so callers cannot tell a missing value from a
        // real negative one.
        int result = -1;
        try {
            if (!TextUtils.isEmpty(str)) {
                int index = str.indexOf("ms");
                // Only a match after position 0 is cut, and everything from the first "ms" onward
                // is dropped, so "12ms34" parses as 12.
                if (index > 0) {
                    str = str.substring(0, index);
                }
                result = Integer.valueOf(str);
            }
        } catch (Throwable ex) {
            LogUtil2.error("SchemaConvertUtils", "str2Integer val=" + str + " ,ex:" + ex.toString());
        }
        return result;
    }

    /**
     * Follows the same rules as parseInteger but over the long range, so "3000000000" parses here
     * while parseInteger returns -1 for it.
     */
    public static long parseLong(String str) {
        long result = -1;
        try {
            if (!TextUtils.isEmpty(str)) {
                int index = str.indexOf("ms");
                if (index > 0) {
                    str = str.substring(0, index);
                }
                result = Long.valueOf(str);
            }
        } catch (Throwable ex) {
            LogUtil2.error("SchemaConvertUtils", "str2Long val=" + str + " ,ex:" + ex.toString());
        }
        return result;
    }

    /**
     * Uses the same cutting rule as parseInteger. Double.valueOf also accepts decimals, exponents
     * and surrounding whitespace, so "1.5ms" yields 1.5 and " 2e3 " yields 2000.0.
     */
    public static double parseDouble(String str) {
        double result = -1;
        try {
            if (!TextUtils.isEmpty(str)) {
                int index = str.indexOf("ms");
                if (index > 0) {
                    str = str.substring(0, index);
                }
                result = Double.valueOf(str);
            }
        } catch (Throwable ex) {
            LogUtil2.error("SchemaConvertUtils", "str2Double val=" + str + " ,ex:" + ex.toString());
        }
        return result;
    }

    /**
     * Only the exact one-letter string "T" gives true. "t", "true", "1", null and "" all give
     * false.
     */
    public static boolean parseBoolean(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        if (TextUtils.equals("T", str)) {
            return true;
        }
        return false;
    }

    /**
     * Maps null and empty input to "" and returns any other string unchanged, so text fields
     * filled by reportRpcSchema are never null.
     */
    public static String parseString(String str) {
        String result = "";
        try {
            if (!TextUtils.isEmpty(str)) {
                return str;
            }
        } catch (Throwable ex) {
            LogUtil2.error("SchemaConvertUtils", "str2Str val=" + str + " ,ex:" + ex.toString());
        }
        return result;
    }

    /**
     * Any Throwable stops the whole conversion before toSrpcPb is reached and is only logged. That
     * includes a null extension map failing at the first extraMap.get. Nothing propagates to the
     * caller.
     */
    public static void reportRpcSchema(LogEvent logEvent) {
        try {
            NetworkRpcRecord rpcRecord = new NetworkRpcRecord();
            // sms基本数据
            rpcRecord.subType = logEvent.getSubType();
            rpcRecord.protocol = logEvent.getProtocol();
            rpcRecord.version = logEvent.getVersion();

            // srpc中的字段
            Map<String, String> extraMap = logEvent.getExtParams();
            rpcRecord.targetHost = parseString(extraMap.get("TARGET_HOST"));
            rpcRecord.targetHostShort = parseString(extraMap.get("TARGET_HOST_SHORT"));
            // The numeric helpers return primitives that are boxed on assignment, so these wrapper
            // fields end up -1 rather than null when a key is absent.
            rpcRecord.cid = parseLong(extraMap.get("CID"));
            rpcRecord.mTag = parseString(extraMap.get("MTAG"));
            rpcRecord.reqSize = parseInteger(extraMap.get("REQ_SIZE"));
            rpcRecord.rpcAllTime = parseDouble(extraMap.get("RPC_ALL_TIME"));
            rpcRecord.qos = parseString(extraMap.get("QOS"));
            rpcRecord.rpcId = parseLong(extraMap.get("RPCID"));
            rpcRecord.utcTime = parseDouble(extraMap.get("UTC_TIME"));
            rpcRecord.resSize = parseInteger(extraMap.get("RES_SIZE"));
            rpcRecord.uuid = parseString(extraMap.get("UUID"));
            rpcRecord.result = parseBoolean(extraMap.get("RESULT"));
            rpcRecord.clientIp = parseString(extraMap.get("CIP"));
            rpcRecord.uct = parseInteger(extraMap.get("U_CT"));
            rpcRecord.dct = parseInteger(extraMap.get("D_CT"));
            rpcRecord.error = parseString(extraMap.get("ERROR"));
            rpcRecord.networkType = parseString(extraMap.get("NETTYPE"));
            rpcRecord.dgHttp1 = parseBoolean(extraMap.get("EXT1"));
            rpcRecord.airTime = parseDouble(extraMap.get("AIR_TIME"));
            rpcRecord.api = parseString(extraMap.get("API"));
            rpcRecord.libv = parseInteger(extraMap.get("LIBV"));
            // Compared directly instead of through parseBoolean. The result is true only for the
            // exact value "FG" and false for anything else, including a missing key.
            rpcRecord.prio = TextUtils.equals(extraMap.get("PRIO"), "FG");
            rpcRecord.ground = TextUtils.equals(extraMap.get("GROUND"), "FG");
            rpcRecord.tryIPv6 = parseBoolean(extraMap.get("try_IPv6"));
            rpcRecord.isSoft = parseBoolean(extraMap.get("SOFT"));
            rpcRecord.isRetry = parseBoolean(extraMap.get("RETRY"));
            rpcRecord.lbs = parseString(extraMap.get("LBS"));
            rpcRecord.onShort = parseBoolean(extraMap.get("ONSHORT"));
            rpcRecord.ignErr = parseBoolean(extraMap.get("IGN_ERR"));
            rpcRecord.bizLog = parseString(extraMap.get("BIZ_LOG"));
            rpcRecord.signTime = parseDouble(extraMap.get("SIGN_TIME"));
            rpcRecord.hrc = parseInteger(extraMap.get("HRC"));
            // The default is inverted here. A missing or empty value leaves netAva true, and only
            // the exact string "F" makes it false.
            rpcRecord.netAva = !TextUtils.equals(extraMap.get("NET_AVA"), "F");
            rpcRecord.tag = parseString(extraMap.get("TAG"));
            rpcRecord.cps = parseBoolean(extraMap.get("CPS"));
            rpcRecord.cancel = parseBoolean(extraMap.get("CANCEL"));
            rpcRecord.multiMain = parseBoolean(extraMap.get("MULTIMAIN"));
            rpcRecord.localAmnet = parseBoolean(extraMap.get("LA"));
            rpcRecord.ipStack = parseInteger(extraMap.get("IP_STACK"));
            rpcRecord.multiLink = parseBoolean(extraMap.get("MULTI_LINK"));
            rpcRecord.proxy = parseBoolean(extraMap.get("PROXY"));
            rpcRecord.slen = parseBoolean(extraMap.get("SLEN"));
            rpcRecord.trx = parseDouble(extraMap.get("TRX"));
            rpcRecord.ttx = parseDouble(extraMap.get("TTX"));
            rpcRecord.tmrx = parseDouble(extraMap.get("TMRX"));
            rpcRecord.tmtx = parseDouble(extraMap.get("TMTX"));
            rpcRecord.tts = parseDouble(extraMap.get("TTS"));
            rpcRecord.rCookie = parseBoolean(extraMap.get("R_COOKIE"));
            rpcRecord.gwRs = parseInteger(extraMap.get("GW_RS"));
            rpcRecord.url = parseString(extraMap.get("URL"));
            rpcRecord.channelSelect = parseString(extraMap.get("CHANNEL_SELECT"));
            rpcRecord.netTunnel = parseString(extraMap.get("NETTUNNEL"));
            rpcRecord.isZeroRTT = parseBoolean(extraMap.get("0RTT"));
            rpcRecord.isZeroRTTWork = parseBoolean(extraMap.get("0RTT_WORK"));
            rpcRecord.psInitTime = parseDouble(extraMap.get("RPC_PS_INT"));
            rpcRecord.quicSmart = parseBoolean(extraMap.get("INF_QUIC_SMART"));
            rpcRecord.bindCellular = parseBoolean(extraMap.get("BIND_CELLULAR"));
            rpcRecord.rpcSource = parseString(extraMap.get("RPC_SOURCE"));
            rpcRecord.h2Long = parseBoolean(extraMap.get("INF_H2_LONG"));
            rpcRecord.dataEnabled = parseBoolean(extraMap.get("DATA_ENABLED"));
            rpcRecord.readTime = parseDouble(extraMap.get("READ_TIME"));
            rpcRecord.saTime = parseDouble(extraMap.get("SA_TIME"));
            rpcRecord.stalledTime = parseDouble(extraMap.get("STALLED_TIME"));
            rpcRecord.isNewPro = parseBoolean(extraMap.get("isNewPro"));
            rpcRecord.aixCost = parseDouble(extraMap.get("aixCost"));
            rpcRecord.aixSize = parseInteger(extraMap.get("aixSize"));
            rpcRecord.uErrCode = parseString(extraMap.get("U_ERR_CODE"));

            // Fields not assigned above keep their NetworkRpcRecord defaults when this runs. These
            // are headLen, wuaLen, wuaTime, qoeCur, scRPC, fetch, forceRPCV2 and supportShortAll.
            rpcRecord.toSrpcPb();
        } catch (Throwable e) {
            LogUtil2.error("SchemaConvertUtils", "[innerRpcSchemaReport] Exception: " + e.toString());
        }
    }
}
