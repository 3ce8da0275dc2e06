/*
 * Stand-in for the campus virtual card SDK (com.newcapec.virtualcard): its requests go to the card vendor's own
 * platform, which can't be had here, so every request fails: sendData answers 503, getAppToken calls onFail.
 */
package com.newcapec.virtualcard.net;

public class V8RequestUtil {

    public interface ResultCallBack {
        void onFail(String error);

        void onSuccess(String token, String effectdate);
    }

    public static NetResponse sendData(String apiToken, String action, String json) {
        return new NetResponse(503, "virtual card platform unavailable", "");
    }

    public static void getAppToken(String schoolCode, String idSerial, ResultCallBack callBack) {
        callBack.onFail("virtual card platform unavailable");
    }
}
