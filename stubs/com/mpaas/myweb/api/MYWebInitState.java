/*
 * Stand-in for mPaaS MYWeb's init state: whether the kernel init has run and whether it succeeded.
 */
package com.mpaas.myweb.api;

public class MYWebInitState {
    public static volatile boolean sIsInited;
    public static volatile boolean sInitResult;
}
