// Stand-in for the mPaaS monitor's traffic sources (DataflowID).
package com.alipay.mobile.common.logging.api.monitor;

public enum DataflowID {
    HTTPCLIENT_RPC, HTTPCLIENT_H5, HTTPCLIENT_DJANGO, HTTPCLIENT_NBNET, HTTPCLIENT_DOWNLOAD, HTTPCLIENT_MDAP, AMNET_SYNC, UNKNOWN
}
