package haier;

import helper.AccountHelper;

/**
 * Orders of Haier washers go to their own endpoint of the Kailu server.
 */
public class HaierConfig {
    public static String getOrderUrl() {
        return AccountHelper.baseUrl + "order/downRate/haierWasher";
    }
}
