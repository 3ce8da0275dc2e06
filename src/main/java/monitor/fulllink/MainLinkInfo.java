/*
 * Describes a monitored link: the operation type that identifies a request, the biz code handed to
 * the recorders, and the link type that selects which recorder handles it. The static constants
 * are the built-in links that MonitorInfoManager registers by operation type. UNKNOWN_LINK is
 * returned for anything unmatched, and callers compare against it by reference.
 */
package monitor.fulllink;

import com.alipay.mobile.common.netsdkextdepend.monitorinfo.FullLinkTypeEnum;
import com.alipay.mobile.framework.MpaasClassInfo;

@MpaasClassInfo(BundleName = "android-phone-mobilesdk-netsdkextdepend", ExportJarName = "unknown", Level = "product", Product = ":android-phone-mobilesdk-netsdkextdepend")
public class MainLinkInfo {
    //不识别的主链路，默认的主链路值
    public static final MainLinkInfo UNKNOWN_LINK = new MainLinkInfo("", "", FullLinkTypeEnum.UNKNOWN_LINK);
    /**
     * 扫码支付主链路
     */
    public static final MainLinkInfo SCAN_CODE_LINK = new MainLinkInfo("alipay.mobilecodec.route", "LINK_SCAN_CODE_IND", FullLinkTypeEnum.MAIN_FULL_LINK);

    /**
     * 收银台主链路
     */
    public static final MainLinkInfo CASHIER_LINK = new MainLinkInfo("alipay.msp.cashier.dispatch.pb.v3", "BIZ_MSP_START_CASHIER", FullLinkTypeEnum.SPIDER_FULL_LINK);
    /**
     * 收银台鉴权主链路
     */
    public static final MainLinkInfo CASHIER_LOGINCHECK_LINK = new MainLinkInfo("alipay.msp.cashier.dispatch.logincheck.v3", "BIZ_MSP_START_CASHIER", FullLinkTypeEnum.SPIDER_FULL_LINK);

    /**
     * This is the key for MonitorInfoManager's lookups. Among the constants, it is empty only for
     * UNKNOWN_LINK.
     */
    public String operationType;
    /**
     * Both cashier constants share one biz code under different operation types, so sections from
     * either request are recorded under the same recorder key.
     */
    public String bizCode;
    public FullLinkTypeEnum linkType;


    public MainLinkInfo(String operationType, String bizCode, FullLinkTypeEnum fullLinkTypeEnum) {
        this.operationType = operationType;
        this.bizCode = bizCode;
        this.linkType = fullLinkTypeEnum;
    }

    public String getBizCode() {
        return bizCode;
    }


    public FullLinkTypeEnum getLinkType() {
        return linkType;
    }


    public String getOperationType() {
        return operationType;
    }

    @Override
    public String toString() {
        return "opt=" + operationType +
                ", bc=" + bizCode +
                ", type=" + linkType;
    }
}
