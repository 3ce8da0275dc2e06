/*
 * Stand-in for the MA scan engine's code families; getCodeType() is the family's bit in a decodeType mask.
 */
package com.alipay.ma.decode;

public enum DecodeType {
    BARCODE(1), QRCODE(2), DMCODE(4), PDF417(8);

    private final int codeType;

    DecodeType(int codeType) {
        this.codeType = codeType;
    }

    public int getCodeType() {
        return codeType;
    }
}
