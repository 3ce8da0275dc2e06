/*
 * Serializable value object reporting the status of one advertisement: ad type, point id,
 * position, event type and an error message. The five-argument constructor fills every field at
 * once. The no-argument constructor leaves the ints at 0 and the strings null until setters are
 * called. No field is validated, so callers decide what each int value means.
 */
package com.sollator.sdk.databean;

import java.io.Serializable;

/**
 * 描述：vo类，广告状态事件传递实体类
 */

public class KlToZxlAdsStatusEvent implements Serializable {
    /**
     * 广告类型
     */
    private int adsType;
    /**
     * 点位ID
     */
    private String posId;
    /**
     * 广告位置
     */
    private int position;

    /**
     * 广告事件类型
     */
    private int adsEventType;

    /**
     * 广告错误信息
     */
    private String adsErrorMsg;

    @Override
    public String toString() {
        // String fields are wrapped in single quotes, so a null posId or adsErrorMsg prints as
        // 'null'.
        return "KlToZxlAdsStatusEvent{" +
                "adsType=" + adsType +
                ", posId='" + posId + '\'' +
                ", position=" + position +
                ", adsEventType=" + adsEventType +
                ", adsErrorMsg='" + adsErrorMsg + '\'' +
                '}';
    }

    /**
     * The no-argument constructor is used when fields are filled one by one through setters.
     */
    public KlToZxlAdsStatusEvent() {
    }

    /**
     * Arguments are stored in the order given with no checks, and adsErrorMsg is kept as passed,
     * null included.
     */
    public KlToZxlAdsStatusEvent(int adsType, String posId, int position, int adsEventType, String adsErrorMsg) {
        this.adsType = adsType;
        this.posId = posId;
        this.position = position;
        this.adsEventType = adsEventType;
        this.adsErrorMsg = adsErrorMsg;
    }

    public String getAdsErrorMsg() {
        return adsErrorMsg;
    }

    public int getAdsEventType() {
        return adsEventType;
    }

    public int getAdsType() {
        return adsType;
    }

    public String getPosId() {
        return posId;
    }

    public int getPosition() {
        return position;
    }

    public void setAdsErrorMsg(String adsErrorMsg) {
        this.adsErrorMsg = adsErrorMsg;
    }

    public void setAdsEventType(int adsEventType) {
        this.adsEventType = adsEventType;
    }

    public void setAdsType(int adsType) {
        this.adsType = adsType;
    }

    public void setPosId(String posId) {
        this.posId = posId;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
