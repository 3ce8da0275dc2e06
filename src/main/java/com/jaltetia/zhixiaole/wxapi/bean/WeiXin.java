/*
 * Serializable holder for a payment callback result: a type, an error code, an error string, and
 * either pay_type or extData. The two four-argument constructors differ only in the last
 * parameter, where an int fills pay_type and a String fills extData. The field that is not filled
 * stays 0 or null. The no-argument constructor leaves every field at its default for the setters
 * to fill.
 */
package com.jaltetia.zhixiaole.wxapi.bean;

import java.io.Serializable;

public class WeiXin implements Serializable {
    private int pay_type;
    private int type;
    private int errCode;
    private String errStr;
    private String extData;
    public WeiXin() {
    }

    public int getErrCode() {
        return errCode;
    }

    public String getErrStr() {
        return errStr;
    }

    public String getExtData() {
        return extData;
    }

    public int getPay_type() {
        return pay_type;
    }

    public int getType() {
        return type;
    }

    public void setErrCode(int errCode) {
        this.errCode = errCode;
    }

    public void setErrStr(String errStr) {
        this.errStr = errStr;
    }

    public void setExtData(String extData) {
        this.extData = extData;
    }

    public void setPay_type(int pay_type) {
        this.pay_type = pay_type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public WeiXin(int type, int errCode, String errStr, int pay_type) {
        this.type = type;
        this.errCode = errCode;
        this.errStr = errStr;
        this.pay_type = pay_type;
    }
    public WeiXin(int type, int errCode, String errStr, String extData) {
        this.type = type;
        this.errCode = errCode;
        this.errStr = errStr;
        this.extData = extData;
    }
}
