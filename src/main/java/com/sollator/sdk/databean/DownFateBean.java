/*
 * Plain data holder, not Serializable, that mostly uses Strings, including for amounts, the rate
 * and the times. It uses ints for the ids, chargeMethod and useCount, and a long for
 * autoDisConTime. Values go in through the full constructor or the setters and come back unchanged
 * through the getters; nothing is parsed or checked.
 */
package com.sollator.sdk.databean;

public class DownFateBean {
    private int smallTypeId;
    private int accountId;
    /**
     * The only long field; this class does not fix its unit.
     */
    private long autoDisConTime;
    private int chargeMethod;
    private String consumeDate;
    private String downData;
    /**
     * The money, rate and time values are Strings, so callers must parse them, and a null or
     * non-numeric value passes through untouched.
     */
    private String givenMoney;
    private String minChargeUnit;
    private String minMoney;
    private String minTime;
    private String perMoney;
    private String rate;
    private String realMoney;
    private int useCount;

    /**
     * After the four numeric arguments come nine adjacent Strings, consumeDate through realMoney
     * in alphabetical order, then useCount. Swapping any two of those Strings still compiles, for
     * example passing minMoney where minTime belongs.
     */
    public DownFateBean(int smallTypeId, int accountId, long autoDisConTime, int chargeMethod, String consumeDate, String downData, String givenMoney, String minChargeUnit, String minMoney, String minTime, String perMoney, String rate, String realMoney, int useCount) {
        this.smallTypeId = smallTypeId;
        this.accountId = accountId;
        this.autoDisConTime = autoDisConTime;
        this.chargeMethod = chargeMethod;
        this.consumeDate = consumeDate;
        this.downData = downData;
        this.givenMoney = givenMoney;
        this.minChargeUnit = minChargeUnit;
        this.minMoney = minMoney;
        this.minTime = minTime;
        this.perMoney = perMoney;
        this.rate = rate;
        this.realMoney = realMoney;
        this.useCount = useCount;
    }

    /**
     * This getter and those below return a field as stored, and the setters overwrite it without
     * checks.
     */
    public int getAccountId() {
        return accountId;
    }

    public long getAutoDisConTime() {
        return autoDisConTime;
    }

    public int getChargeMethod() {
        return chargeMethod;
    }

    public String getConsumeDate() {
        return consumeDate;
    }

    public String getDownData() {
        return downData;
    }

    public String getGivenMoney() {
        return givenMoney;
    }

    public String getMinChargeUnit() {
        return minChargeUnit;
    }

    public String getMinMoney() {
        return minMoney;
    }

    public String getMinTime() {
        return minTime;
    }

    public String getPerMoney() {
        return perMoney;
    }

    public String getRate() {
        return rate;
    }

    public String getRealMoney() {
        return realMoney;
    }

    public int getSmallTypeId() {
        return smallTypeId;
    }

    public int getUseCount() {
        return useCount;
    }

    public void setAccountId(int accountId) {
        this.accountId = accountId;
    }

    public void setAutoDisConTime(long autoDisConTime) {
        this.autoDisConTime = autoDisConTime;
    }

    public void setChargeMethod(int chargeMethod) {
        this.chargeMethod = chargeMethod;
    }

    public void setConsumeDate(String consumeDate) {
        this.consumeDate = consumeDate;
    }

    public void setDownData(String downData) {
        this.downData = downData;
    }

    public void setGivenMoney(String givenMoney) {
        this.givenMoney = givenMoney;
    }

    public void setMinChargeUnit(String minChargeUnit) {
        this.minChargeUnit = minChargeUnit;
    }

    public void setMinMoney(String minMoney) {
        this.minMoney = minMoney;
    }

    public void setMinTime(String minTime) {
        this.minTime = minTime;
    }

    public void setPerMoney(String perMoney) {
        this.perMoney = perMoney;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public void setRealMoney(String realMoney) {
        this.realMoney = realMoney;
    }

    public void setSmallTypeId(int smallTypeId) {
        this.smallTypeId = smallTypeId;
    }

    public void setUseCount(int useCount) {
        this.useCount = useCount;
    }

    /**
     * String values are printed inside quotes except perMoney, which is printed bare. A null
     * perMoney therefore shows as null, while the other null Strings show as 'null'.
     */
    @Override
    public String toString() {
        return "DownFateBean{" +
                "smallTypeId=" + smallTypeId +
                ", accountId=" + accountId +
                ", autoDisConTime=" + autoDisConTime +
                ", chargeMethod=" + chargeMethod +
                ", consumeDate='" + consumeDate + '\'' +
                ", downData='" + downData + '\'' +
                ", givenMoney='" + givenMoney + '\'' +
                ", minChargeUnit='" + minChargeUnit + '\'' +
                ", minMoney='" + minMoney + '\'' +
                ", minTime='" + minTime + '\'' +
                ", perMoney=" + perMoney +
                ", rate='" + rate + '\'' +
                ", realMoney='" + realMoney + '\'' +
                ", useCount=" + useCount +
                '}';
    }

    /**
     * Leaves the ints and the long at 0 and every String null until the setters fill them.
     */
    public DownFateBean() {
    }
}
