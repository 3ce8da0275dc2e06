/*
 * Stand-in for the Nebula container's core entry: its debug switch, off in this build.
 */
package com.alipay.mobile.nebulacore;

public class Nebula {
    public static boolean DEBUG = false;
}
