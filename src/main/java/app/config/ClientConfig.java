/*
 * Holds the fixed application ID as a compile-time string constant.
 */
package app.config;

public class ClientConfig {

    // Application ID
    public final static String APP_ID = "20000067";

}
