/*
 * Stand-in for Mriver's MRAccountUtil: the user id that mini-app storage is kept under. The app hands mPaaS no
 * account, so every mini app runs as the one local user.
 */
package com.mpaas.mriver.resource.api.util;

public class MRAccountUtil {
    public static String getUserId() {
        return "local";
    }
}
