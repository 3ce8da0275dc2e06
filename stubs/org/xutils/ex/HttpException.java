/*
 * Stand-in for xUtils3's HttpException (xUtils is an AAR not served as a jar): an HTTP status other than 2xx, with
 * the response body as its result.
 */
package org.xutils.ex;

public class HttpException extends Exception {
    private final int code;
    private String result;

    public HttpException(int code, String detailMessage) {
        super(detailMessage);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
