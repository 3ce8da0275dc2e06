/*
 * Stand-in for the MA scan engine's decode result: the text, the code family bit (DecodeType) it was read as, and
 * the result type the caller tags it with.
 */
package com.alipay.ma.decode;

public class DecodeResult {
    public String strCode;
    public int type;
    public int resultMaType;
}
