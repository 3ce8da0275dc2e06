/*
 * Serializable data bean with no logic: values go in through setters and come back unchanged
 * through getters, and toString writes them all out for logging.
 */
package com.sollator.sdk.databean;

import java.io.Serializable;

public class BlowerModelInfo implements Serializable {
    /**
     * A fixed serialVersionUID keeps streams written by other builds readable while the fields
     * stay compatible; changing it makes older data fail to deserialize.
     */
    private static final long serialVersionUID = -15L;
    private int typeId;
    private String projectId;
    private String smallTypeId;
    /**
     * money is the only int besides typeId; times and the other values are Strings, stored as
     * given with no parsing.
     */
    private int money;
    private String times;
    private String typeName;
    private String typeValue;
    private String descname;

    /**
     * Leaves typeId and money at 0 and every String null until the setters run.
     */
    public BlowerModelInfo() {
    }

    public String getDescname() {
        return descname;
    }

    public int getMoney() {
        return money;
    }

    public String getProjectId() {
        return projectId;
    }

    public String getSmallTypeId() {
        return smallTypeId;
    }

    public String getTimes() {
        return times;
    }

    public int getTypeId() {
        return typeId;
    }

    public String getTypeName() {
        return typeName;
    }

    public String getTypeValue() {
        return typeValue;
    }

    public void setDescname(String descname) {
        this.descname = descname;
    }

    public void setMoney(int money) {
        this.money = money;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public void setSmallTypeId(String smallTypeId) {
        this.smallTypeId = smallTypeId;
    }

    public void setTimes(String times) {
        this.times = times;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public void setTypeValue(String typeValue) {
        this.typeValue = typeValue;
    }

    /**
     * Output starts with the label DryerModelBean, not this class's name, so search logs for that
     * text.
     */
    @Override
    public String toString() {
        return "DryerModelBean{" +
                "typeId=" + typeId +
                ", projectId='" + projectId + '\'' +
                ", smallTypeId='" + smallTypeId + '\'' +
                ", money='" + money + '\'' +
                ", times='" + times + '\'' +
                ", typeName='" + typeName + '\'' +
                ", typeValue='" + typeValue + '\'' +
                ", descname='" + descname + '\'' +
                '}';
    }
}
