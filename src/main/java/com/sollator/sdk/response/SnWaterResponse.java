/*
 * Water-device response carrying the BaseEntity fields plus one Data record with an owner flag, a
 * perMoney amount and a timeIds string.
 */
package com.sollator.sdk.response;

public class SnWaterResponse extends BaseEntity {
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public class Data {
        private boolean isOwner;
        private int perMoney;
        private String timeIds;

        public int getPerMoney() {
            return perMoney;
        }

        public String getTimeIds() {
            return timeIds;
        }

        /**
         * The isOwner getter and the setOwner setter form a boolean bean property named owner for
         * accessor-based tools.
         */
        public boolean isOwner() {
            return isOwner;
        }

        public void setOwner(boolean owner) {
            isOwner = owner;
        }

        public void setPerMoney(int perMoney) {
            this.perMoney = perMoney;
        }

        public void setTimeIds(String timeIds) {
            this.timeIds = timeIds;
        }
    }
}
