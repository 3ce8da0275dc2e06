/* Stand-in for the campus virtual card SDK (com.newcapec.virtualcard): the card server's answer envelope. */
package com.newcapec.virtualcard.entity;

public class ECardResData<T> {
    private boolean success;
    private String message;
    private T resultData;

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

    public T getResultData() {
        return resultData;
    }

    public void setResultData(T resultData) {
        this.resultData = resultData;
    }
}
