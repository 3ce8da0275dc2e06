// Stand-in for the Youku player SDK's network error codes: 3000 a failed connection (the code the app's task
// sets), 3001 a failed read of the response; each with its message. A response code reported to the player is
// the error code itself.
package com.youku.upsplayer.network;

public class ErrorConstants {
    public static final int CONNECT_ERROR = 3000;
    public static final int READ_RESPONSE_ERROR = 3001;

    public static int getReadResponseErrorCode() {
        return READ_RESPONSE_ERROR;
    }

    public static String getErrorMsg(int code) {
        switch (code) {
            case CONNECT_ERROR:
                return "connect failed";
            case READ_RESPONSE_ERROR:
                return "read response failed";
            default:
                return null;
        }
    }

    public static int converRespondCode(int code) {
        return code;
    }
}
