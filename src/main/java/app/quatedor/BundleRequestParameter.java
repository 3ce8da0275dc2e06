/*
 * Builds the bundle-type request parameter for a dynamic release query. It records the current
 * bundle version from the log context and adds one resource id and version entry per name in
 * BundleKeys.buildResourceVersionMap, read through the Context given to the constructor.
 */
package app.quatedor;

import android.content.Context;

import com.alipay.android.phone.mobilecommon.dynamicrelease.ValraTecRequestParameter;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobileappcommon.biz.rpc.dynamic.model.wrapper.DynamicResourceBizType;
import com.alipay.mobileappcommon.biz.rpc.dynamic.model.wrapper.DynamicResourceIdv;
import com.alipay.mobileappcommon.biz.rpc.dynamic.model.wrapper.DynamicResourceParam;

import java.util.ArrayList;
import java.util.Map;

public class BundleRequestParameter implements ValraTecRequestParameter {

    public Context context;

    public BundleRequestParameter(Context context) {
        this.context = context;
    }

    @Override
    public DynamicResourceParam getRequestParam() {
        DynamicResourceParam param = new DynamicResourceParam();
        param.bizType = DynamicResourceBizType.BUNDLE;
        param.updateVersion = LoggerFactory.getLogContext().getBundleVersion();
        Map<String, String> bundleVersionMap = BundleKeys.buildResourceVersionMap(context);
        // When the map is empty, dynamicResourceIdv is left unassigned rather than set to an empty
        // list.
        if (bundleVersionMap != null && !bundleVersionMap.isEmpty()) {
            param.dynamicResourceIdv = new ArrayList<>(bundleVersionMap.size());
            for (String resId : bundleVersionMap.keySet()) {
                DynamicResourceIdv idv = new DynamicResourceIdv();
                idv.resId = resId;
                idv.resVersion = bundleVersionMap.get(resId);
                param.dynamicResourceIdv.add(idv);
            }
        }
        return param;
    }
}
