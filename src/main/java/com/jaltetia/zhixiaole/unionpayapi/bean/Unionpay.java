/*
 * Serializable holder for a payment result, with a type, a result status and one more value set by
 * the constructor. The int-ending constructor fills pay_type and the String-ending one fills
 * extData. The field the chosen constructor skips keeps its default, 0 or null, until its setter
 * is called.
 */
package com.jaltetia.zhixiaole.unionpayapi.bean;

import java.io.Serializable;

public class Unionpay implements Serializable {
    private int pay_type;
    private int type;
    private String resultStatus;
    private String extData;
    public Unionpay(int type, String resultStatus, int pay_type) {
        this.type = type;
        this.resultStatus = resultStatus;
        this.pay_type = pay_type;
    }
    public String getExtData() {
        return extData;
    }

    public int getPay_type() {
        return pay_type;
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public int getType() {
        return type;
    }

    public void setExtData(String extData) {
        this.extData = extData;
    }

    public void setPay_type(int pay_type) {
        this.pay_type = pay_type;
    }

    public void setResultStatus(String resultStatus) {
        this.resultStatus = resultStatus;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Unionpay(int type, String resultStatus, String extData) {
        this.type = type;
        this.resultStatus = resultStatus;
        this.extData = extData;
    }
}
