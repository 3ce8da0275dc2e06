/*
 * Response to an order query: the BaseEntity fields plus one Data record describing a consumption
 * and the device it ran on. Data carries the consume date, the device id, MAC address and name,
 * two amounts, a parent and a child type id, and a type name. All of these sit behind plain
 * getters and setters.
 */
package com.sollator.sdk.response;

/***
 * 查询订单
 */
public class OrderByMacResponse extends BaseEntity {
    /**
     * Public field that stays null until assigned, so readers must check it before use.
     */
    public Data data;

    /**
     * Data is an inner, non-static class. Each instance is therefore tied to an enclosing
     * OrderByMacResponse and cannot be created without one.
     */
    public class Data {
        private String consumeDate;
        /**
         * deviceId is a long, so ids beyond the int range fit.
         */
        private long deviceId;
        private String deviceMac;
        private String deviceName;
        /**
         * Both amounts are Strings here, unlike the int amounts in other responses, so callers
         * must parse them before doing any arithmetic.
         */
        private String money;//金额
        private String perMoney;//金额
        private int smallTypeId;//子类型
        private int typeId;//父类型
        private String typeName;

        public String getConsumeDate() {
            return consumeDate;
        }

        public long getDeviceId() {
            return deviceId;
        }

        public String getDeviceMac() {
            return deviceMac;
        }

        public String getDeviceName() {
            return deviceName;
        }

        public String getMoney() {
            return money;
        }

        public String getPerMoney() {
            return perMoney;
        }

        public int getSmallTypeId() {
            return smallTypeId;
        }

        public int getTypeId() {
            return typeId;
        }

        public String getTypeName() {
            return typeName;
        }

        public void setConsumeDate(String consumeDate) {
            this.consumeDate = consumeDate;
        }

        public void setDeviceId(long deviceId) {
            this.deviceId = deviceId;
        }

        public void setDeviceMac(String deviceMac) {
            this.deviceMac = deviceMac;
        }

        public void setDeviceName(String deviceName) {
            this.deviceName = deviceName;
        }

        public void setMoney(String money) {
            this.money = money;
        }

        public void setPerMoney(String perMoney) {
            this.perMoney = perMoney;
        }

        public void setSmallTypeId(int smallTypeId) {
            this.smallTypeId = smallTypeId;
        }

        public void setTypeId(int typeId) {
            this.typeId = typeId;
        }

        public void setTypeName(String typeName) {
            this.typeName = typeName;
        }
    }
}
