/* Stand-in for the campus virtual card SDK (com.newcapec.virtualcard): the token server's answer envelope. */
package com.newcapec.virtualcard.entity;

public class V8SResData {
    private boolean success;
    private String message;
    private String resultData;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getResultData() {
        return resultData;
    }

    public void setResultData(String resultData) {
        this.resultData = resultData;
    }
}
