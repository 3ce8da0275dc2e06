/*
 * Holds one downloadable dynamic resource and derives its local file names and allowed network
 * types. The constructor reads the item's fields, builds the full file name and the diff file name
 * from the resource id, the version and a suffix chosen by biz type, and splits the "net" extra
 * data into a list of network types.
 */
package valratec;

import android.text.TextUtils;

import com.alipay.mobileappcommon.biz.rpc.dynamic.model.BaseResourceItem;
import com.alipay.mobileappcommon.biz.rpc.dynamic.model.wrapper.DynamicResourceBizType;
import com.alipay.mobileappcommon.biz.rpc.dynamic.model.wrapper.DynamicResourceItem;
import com.alipay.mobileappcommon.biz.rpc.dynamic.model.wrapper.ExtraData;

import java.util.ArrayList;
import java.util.List;

public class DownloadItem extends BaseResourceItem {
    public final String bizTypeName;
    public final String diffFileName;
    public final String fileName;
    // Network types listed in the "net" extra data of the resource
    public final List<String> netTypes = new ArrayList<>();
    public final String version;

    public DownloadItem(DynamicResourceBizType bizType, String version, DynamicResourceItem item) {
        super(item);
        this.bizTypeName = bizType.name();
        this.version = version;
        String fileSubName = fileSuffix(bizType);
        this.fileName = item.resId + "@" + item.resVersion + fileSubName;
        this.diffFileName = item.resId + "@" + item.resVersion + "_diff" + fileSubName;
        List<ExtraData> resExtraData = item.resExtraData;
        if (resExtraData != null) {
            for (ExtraData extraData : resExtraData) {
                // The key match ignores case, null entries are skipped, and every matching entry
                // adds to the same list.
                if (extraData != null && "net".equalsIgnoreCase(extraData.key) && !TextUtils.isEmpty(extraData.value)) {
                    // Values are split on commas but not trimmed, so "wifi,4g" gives ["wifi",
                    // "4g"], while "wifi, 4g" keeps the leading space in " 4g".
                    for (String str : extraData.value.split(",")) {
                        this.netTypes.add(str);
                    }
                }
            }
        }
    }

    /**
     * LANVALIO and BUNDLE use ".jar"; every other biz type uses ".dyre".
     */
    public static String fileSuffix(DynamicResourceBizType bizType) {
        switch (bizType) {
            case LANVALIO:
            case BUNDLE:
                return ".jar";
            default:
                return ".dyre";
        }
    }

    @Override
    public String toString() {
        return "DownloadItem{" + super.toString() + ", drt='" + this.bizTypeName + "', drv='" + this.version + "', fileName='" + this.fileName + "', diffFileName='" + this.diffFileName + "'}";
    }
}
