package app.validator;

import android.content.Context;
import android.text.TextUtils;

import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobileappcommon.biz.rpc.dynamic.model.wrapper.DynamicResourceBizType;
import com.alipay.mobileappcommon.biz.rpc.dynamic.model.wrapper.DynamicResourceInfo;
import com.alipay.mobileappcommon.biz.rpc.dynamic.model.wrapper.DynamicResourceItem;

/**
 * Whether a release result may be processed: it succeeded, names a known type, and each of its items has an id,
 * a version and a status.
 */
public class ResultValidator {
    public boolean validate(Context context, DynamicResourceInfo info) {
        if (info == null || !info.success || info.bizType == null || info.bizType == DynamicResourceBizType.UNKNOWN) {
            LoggerFactory.getTraceLogger().warn("ValraTec", "invalid DynamicResourceInfo: " + info);
            return false;
        }
        if (info.item != null) {
            for (DynamicResourceItem item : info.item) {
                if (item == null || TextUtils.isEmpty(item.resId) || TextUtils.isEmpty(item.resVersion) || item.resStatus == null) {
                    LoggerFactory.getTraceLogger().warn("ValraTec", "invalid DynamicResourceItem: " + item);
                    return false;
                }
            }
        }
        return true;
    }
}
