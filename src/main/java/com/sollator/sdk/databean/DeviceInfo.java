/*
 * Serializable record of one device that holds ids and names, MAC and serial strings, and status
 * flags stored as int or boolean fields. Every field is public, so callers can read and write the
 * fields directly as well as through the getters and setters. Those accessors do no checking. The
 * full constructor fills most fields at once; the no-argument constructor leaves them at Java
 * defaults for filling afterwards.
 */
package com.sollator.sdk.databean;

import java.io.Serializable;

public class DeviceInfo implements Serializable {
    /**
     * The explicit value 1L keeps serialized objects readable across builds as long as field
     * changes stay compatible.
     */
    private static final long serialVersionUID = 1L;
    /**
     * A boxed Long, so unlike the int ids it is null after the no-argument constructor and must be
     * checked before unboxing.
     */
    public Long id;
    /**
     * Several fields keep capitalized names (DevName, IsUse, PrjID), while their constructor
     * parameters and setter arguments start lowercase.
     */
    public String DevDescript;
    public int DevID;
    public String DevName;
    public int DevStatusID;
    public int DevTypeID;
    public String DevTypeName;
    public String DsbName;
    public int Dsbtypeid;
    public int FJID;
    public String FJName;
    public int IsUse;
    public int LCID;
    public String LCName;
    public int LDID;
    public String LDName;
    public int PrjID;
    public String PrjName;
    public int QUID;
    public String QUName;
    /**
     * devMac and realMac are separate fields that are set independently; nothing here copies one
     * into the other.
     */
    public String devMac;

    /**
     * keyNo and keyType are not constructor parameters; they stay null and 0 until setKeyNo and
     * setKeyType are called.
     */
    public String keyNo;
    public int devTypeStatus;
    public int isAliPayDevice;
    public String confuseSecret;
    /**
     * isOnline, isAliPayDevice and IsUse are ints, not booleans, and this class puts no limit on
     * their values.
     */
    public int isOnline;
    public String snCode;
    public int keyType;
    public int isNewDryer;
    /**
     * One field reached through two getter names, isBle and getIsBle, and two setter names, setBle
     * and setIsBle.
     */
    public boolean isBle;
    public String realMac;

    /**
     * Arguments follow field order except that confuseSecret comes before devMac. Both are
     * Strings, so a call that passes (…, mac, secret, …) still compiles and stores the MAC in
     * confuseSecret. keyNo, keyType and isNewDryer keep their defaults.
     */
    public DeviceInfo(Long id, String devDescript, int devID, String devName, int devStatusID, int devTypeID, String devTypeName, String dsbName, int dsbtypeid, int FJID, String FJName, int isUse, int LCID, String LCName, int LDID, String LDName, int prjID, String prjName, int QUID, String QUName, String confuseSecret, String devMac, int devTypeStatus, int isAliPayDevice, int isOnline, String snCode, boolean isBle, String realMac) {
        this.id = id;
        DevDescript = devDescript;
        DevID = devID;
        DevName = devName;
        DevStatusID = devStatusID;
        DevTypeID = devTypeID;
        DevTypeName = devTypeName;
        DsbName = dsbName;
        Dsbtypeid = dsbtypeid;
        this.FJID = FJID;
        this.FJName = FJName;
        IsUse = isUse;
        this.LCID = LCID;
        this.LCName = LCName;
        this.LDID = LDID;
        this.LDName = LDName;
        PrjID = prjID;
        PrjName = prjName;
        this.QUID = QUID;
        this.QUName = QUName;
        this.confuseSecret = confuseSecret;
        this.devMac = devMac;
        this.devTypeStatus = devTypeStatus;
        this.isAliPayDevice = isAliPayDevice;
        this.isOnline = isOnline;
        this.snCode = snCode;
        this.isBle = isBle;
        this.realMac = realMac;
    }

    /**
     * This getter and those below only return a field, and the setters only assign one, with no
     * validation.
     */
    public String getConfuseSecret() {
        return confuseSecret;
    }

    public String getDevDescript() {
        return DevDescript;
    }

    public int getDevID() {
        return DevID;
    }

    public String getDevMac() {
        return devMac;
    }

    public String getDevName() {
        return DevName;
    }

    public int getDevStatusID() {
        return DevStatusID;
    }

    public int getDevTypeID() {
        return DevTypeID;
    }

    public String getDevTypeName() {
        return DevTypeName;
    }

    public int getDevTypeStatus() {
        return devTypeStatus;
    }

    public String getDsbName() {
        return DsbName;
    }

    public int getDsbtypeid() {
        return Dsbtypeid;
    }

    public int getFJID() {
        return FJID;
    }

    public String getFJName() {
        return FJName;
    }

    public Long getId() {
        return id;
    }

    public int getIsAliPayDevice() {
        return isAliPayDevice;
    }

    /**
     * Returns the same field as isBle().
     */
    public boolean getIsBle() {
        return isBle;
    }

    public int getIsOnline() {
        return isOnline;
    }

    public int getIsUse() {
        return IsUse;
    }

    public String getKeyNo() {
        return keyNo;
    }

    public int getKeyType() {
        return keyType;
    }


    public int getLCID() {
        return LCID;
    }

    public String getLCName() {
        return LCName;
    }

    public int getLDID() {
        return LDID;
    }

    public String getLDName() {
        return LDName;
    }

    public int getPrjID() {
        return PrjID;
    }

    public String getPrjName() {
        return PrjName;
    }

    public int getQUID() {
        return QUID;
    }

    public String getQUName() {
        return QUName;
    }

    public String getRealMac() {
        return realMac;
    }

    public String getSnCode() {
        return snCode;
    }

    public boolean isBle() {
        return isBle;
    }

    public void setBle(boolean ble) {
        isBle = ble;
    }

    public void setConfuseSecret(String confuseSecret) {
        this.confuseSecret = confuseSecret;
    }

    public void setDevDescript(String devDescript) {
        DevDescript = devDescript;
    }

    public void setDevID(int devID) {
        DevID = devID;
    }

    public void setDevMac(String devMac) {
        this.devMac = devMac;
    }

    public void setDevName(String devName) {
        DevName = devName;
    }

    public void setDevStatusID(int devStatusID) {
        DevStatusID = devStatusID;
    }

    public void setDevTypeID(int devTypeID) {
        DevTypeID = devTypeID;
    }

    public void setDevTypeName(String devTypeName) {
        DevTypeName = devTypeName;
    }

    public void setDevTypeStatus(int devTypeStatus) {
        this.devTypeStatus = devTypeStatus;
    }

    public void setDsbName(String dsbName) {
        DsbName = dsbName;
    }

    public void setDsbtypeid(int dsbtypeid) {
        Dsbtypeid = dsbtypeid;
    }

    public void setFJID(int FJID) {
        this.FJID = FJID;
    }

    public void setFJName(String FJName) {
        this.FJName = FJName;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setIsAliPayDevice(int isAliPayDevice) {
        this.isAliPayDevice = isAliPayDevice;
    }

    /**
     * Same effect as setBle.
     */
    public void setIsBle(boolean ble) {
        isBle = ble;
    }

    public void setIsOnline(int isOnline) {
        this.isOnline = isOnline;
    }

    public void setIsUse(int isUse) {
        IsUse = isUse;
    }

    public void setKeyNo(String keyNo) {
        this.keyNo = keyNo;
    }

    public void setKeyType(int keyType) {
        this.keyType = keyType;
    }

    public void setLCID(int LCID) {
        this.LCID = LCID;
    }

    public void setLCName(String LCName) {
        this.LCName = LCName;
    }

    public void setLDID(int LDID) {
        this.LDID = LDID;
    }

    public void setLDName(String LDName) {
        this.LDName = LDName;
    }

    public void setPrjID(int prjID) {
        PrjID = prjID;
    }

    public void setPrjName(String prjName) {
        PrjName = prjName;
    }

    public void setQUID(int QUID) {
        this.QUID = QUID;
    }

    public void setQUName(String QUName) {
        this.QUName = QUName;
    }

    public void setRealMac(String realMac) {
        this.realMac = realMac;
    }

    public void setSnCode(String snCode) {
        this.snCode = snCode;
    }

    /**
     * Leaves out keyNo, keyType, isNewDryer, isBle and realMac, so two objects that differ only in
     * those fields print identically.
     */
    @Override
    public String toString() {
        return "DeviceInfo{" +
                "id=" + id +
                ", DevDescript='" + DevDescript + '\'' +
                ", DevID=" + DevID +
                ", DevName='" + DevName + '\'' +
                ", DevStatusID=" + DevStatusID +
                ", DevTypeID=" + DevTypeID +
                ", DevTypeName='" + DevTypeName + '\'' +
                ", DsbName='" + DsbName + '\'' +
                ", Dsbtypeid=" + Dsbtypeid +
                ", FJID=" + FJID +
                ", FJName='" + FJName + '\'' +
                ", IsUse=" + IsUse +
                ", LCID=" + LCID +
                ", LCName='" + LCName + '\'' +
                ", LDID=" + LDID +
                ", LDName='" + LDName + '\'' +
                ", PrjID=" + PrjID +
                ", PrjName='" + PrjName + '\'' +
                ", QUID=" + QUID +
                ", QUName='" + QUName + '\'' +
                ", confuseSecret='" + confuseSecret + '\'' +
                ", devMac='" + devMac + '\'' +
                ", devTypeStatus=" + devTypeStatus +
                ", isAliPayDevice=" + isAliPayDevice +
                ", isOnline=" + isOnline +
                ", snCode='" + snCode + '\'' +
                '}';
    }

    /**
     * Leaves id and every String null, the ints 0 and isBle false, for callers that fill the
     * object through setters or direct field writes.
     */
    public  DeviceInfo() {
    }
}
