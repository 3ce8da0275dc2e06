package com.sollator.bluesdk.utils;

/**
 * The device's replies, as BleDataHelper parses them. isSuc is the reply's result byte (0 = success).
 */
public interface WaterCodeListener {
    /** Reply to the end-of-rate status query (0x19). */
    void jieshufeilvOnback(boolean isSuc, int rateState);

    /** Reply to the start frame sent as text (0x31). */
    void startDeal(boolean isSuc, byte[] data);

    /** Reply to the rate download sent as a pair (0x21). */
    void xiafafeilvOnback(boolean isSuc, byte[] data);

    /** Reply to the stop request (0x22). */
    void stopDeal(boolean isSuc);

    /** Consumption record read out by the state query (0x85); data is the raw record to upload. */
    void caijishujuOnback(boolean isSuc, String time, int projectId, int xfMoney, int accountId, int accountType,
                          int amount, int xfKind, byte[] data);

    /** Device status from the configuration query (0x23). */
    void chaxueNewshebeiOnback(boolean isSuc, int status, int fjMode, int bindProjectID, int userId, byte[] data,
                               byte[] randomData, int macTypeHigh, int macTypeLow, int price, int remainSeconds,
                               String protocolType);

    /** The device stored the cleared record (0x86). */
    void fanhuicunchuOnback(boolean isSuc);

    /** The device took the key (0x88). */
    void settingKeyCallback(boolean isSuc, int type, String key);
}
