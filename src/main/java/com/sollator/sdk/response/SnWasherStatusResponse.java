/*
 * Washer status response: the BaseEntity fields plus one Data record with an owner flag, a model
 * name, a perMoney amount, a time value and a timeIds string. Data is an inner, non-static class,
 * so each instance belongs to an enclosing response.
 */
package com.sollator.sdk.response;

public class SnWasherStatusResponse extends BaseEntity {
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public class Data {
        private boolean isOwner;
        private String modelName;
        private int perMoney;
        /**
         * time is a bare int with no unit stated or checked here.
         */
        private int time;
        private String timeIds;

        public String getModelName() {
            return modelName;
        }

        public int getPerMoney() {
            return perMoney;
        }

        public int getTime() {
            return time;
        }

        public String getTimeIds() {
            return timeIds;
        }

        /**
         * isOwner and setOwner match the bean convention, so accessor-based tools see a property
         * named owner, not isOwner.
         */
        public boolean isOwner() {
            return isOwner;
        }

        public void setModelName(String modelName) {
            this.modelName = modelName;
        }

        public void setOwner(boolean owner) {
            isOwner = owner;
        }

        public void setPerMoney(int perMoney) {
            this.perMoney = perMoney;
        }

        public void setTime(int time) {
            this.time = time;
        }

        public void setTimeIds(String timeIds) {
            this.timeIds = timeIds;
        }
    }
}
