/*
 * Serializable value object carrying one advertising event: an int type, an int position, an
 * optional image path and a raw Map of extra data. Instances come from one of four constructors or
 * are filled through setters. Any field not passed stays at 0 or null.
 */
package com.sollator.sdk.databean;

import java.io.Serializable;
import java.util.Map;

/**
 * 描述：vo类，广告事件传递实体类
 */

public class KlAdsEvent implements Serializable {
    /**
     * 广告事件类型
     */
    private int type;
    /**
     * 广告位置
     */
    private int position;
    /**
     * 广告图片路径
     */
    private String adsImgUrl;

    /**
     * Raw, untyped Map, so any key and value types are accepted without compile-time checks. It is
     * null unless given to the three- or four-argument constructor or to setAdsDic.
     */
    private Map adsDic;

    @Override
    public String toString() {
        // A null image path prints as 'null' inside the quotes, and the map is printed through its
        // own toString.
        return "KlAdsEvent{" +
                "type=" + type +
                ", position=" + position +
                ", adsImgUrl='" + adsImgUrl + '\'' +
                ", adsDic=" + adsDic +
                '}';
    }

    public KlAdsEvent() {
    }

    /**
     * adsImgUrl and adsDic stay null here.
     */
    public KlAdsEvent(int type, int position) {
        this.type = type;
        this.position = position;
    }

    public KlAdsEvent(int type, int position, Map adsDic) {
        this.type = type;
        this.position = position;
        this.adsDic = adsDic;
    }

    public KlAdsEvent(int type, int position, String adsImgUrl, Map adsDic) {
        this.type = type;
        this.position = position;
        this.adsImgUrl = adsImgUrl;
        this.adsDic = adsDic;
    }

    public Map getAdsDic() {
        return adsDic;
    }

    public String getAdsImgUrl() {
        return adsImgUrl;
    }

    public int getPosition() {
        return position;
    }

    public int getType() {
        return type;
    }

    public void setAdsDic(Map adsDic) {
        this.adsDic = adsDic;
    }

    public void setAdsImgUrl(String adsImgUrl) {
        this.adsImgUrl = adsImgUrl;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setType(int type) {
        this.type = type;
    }
}
