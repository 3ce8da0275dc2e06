package com.alipay.mobile.mascanengine.obfuscated;

import com.alipay.ma.decode.DecodeResult;
import com.alipay.ma.decode.DecodeType;

/**
 * The result type a decoded code is tagged with, from the code family it was read as.
 */
final class ResultTypeHelper {

    static final int TYPE_UNKNOWN = -1;
    static final int TYPE_BARCODE = 0;
    static final int TYPE_QR = 1;
    static final int TYPE_DM = 2;
    static final int TYPE_PDF417 = 3;

    static int getResultType(DecodeResult result) {
        if (result.type == DecodeType.QRCODE.getCodeType()) {
            return TYPE_QR;
        } else if (result.type == DecodeType.BARCODE.getCodeType()) {
            return TYPE_BARCODE;
        } else if (result.type == DecodeType.DMCODE.getCodeType()) {
            return TYPE_DM;
        } else if (result.type == DecodeType.PDF417.getCodeType()) {
            return TYPE_PDF417;
        }
        return TYPE_UNKNOWN;
    }
}
