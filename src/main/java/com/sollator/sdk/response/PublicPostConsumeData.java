/*
 * Response to a consumption post: the BaseEntity fields plus one DataEntity. DataEntity holds an
 * order account id, three int amounts and two string values. Each of these is exposed both as a
 * public field and through a getter and setter, so either path reads the same value.
 */
package com.sollator.sdk.response;

import java.io.Serializable;

public class PublicPostConsumeData extends BaseEntity implements Serializable {
    /**
     * A fixed UID keeps stored responses readable after compatible changes.
     */
    private static final long serialVersionUID = 1L;

    public DataEntity data;

    /**
     * DataEntity is an inner, non-static class. Serializing it also writes its enclosing
     * PublicPostConsumeData, since each instance keeps a hidden reference to it.
     */
    public class DataEntity implements Serializable {
        /**
         * DataEntity has its own fixed UID. Altering it breaks the deserialization of stored
         * instances.
         */
        private static final long serialVersionUID = 6302546813073687652L;

        public String clData;
        public String fishTime;
        public int orderAccountId;
        /**
         * Amounts are plain ints with no fractional part.
         */
        public int perMoney;
        public int upLeadMoney;
        public int upMoney;

        public String getClData() {
            return clData;
        }

        public String getFishTime() {
            return fishTime;
        }

        public int getOrderAccountId() {
            return orderAccountId;
        }

        public int getPerMoney() {
            return perMoney;
        }

        public int getUpLeadMoney() {
            return upLeadMoney;
        }

        public int getUpMoney() {
            return upMoney;
        }

        public void setClData(String clData) {
            this.clData = clData;
        }

        public void setFishTime(String fishTime) {
            this.fishTime = fishTime;
        }

        public void setOrderAccountId(int orderAccountId) {
            this.orderAccountId = orderAccountId;
        }

        public void setPerMoney(int perMoney) {
            this.perMoney = perMoney;
        }

        public void setUpLeadMoney(int upLeadMoney) {
            this.upLeadMoney = upLeadMoney;
        }

        public void setUpMoney(int upMoney) {
            this.upMoney = upMoney;
        }
    }

}
