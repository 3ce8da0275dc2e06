/*
 * Builds the BIRDNEST request parameter for the release service from the ValraTec ledger. Rows of
 * that type whose processed flag is true become id and version pairs. Each call queries the
 * database again, so the result reflects the ledger at that moment.
 */
package birdnest;

import android.content.Context;
import android.database.Cursor;

import com.alipay.android.phone.mobilecommon.dynamicrelease.ValraTecRequestParameter;
import com.alipay.mobileappcommon.biz.rpc.dynamic.model.wrapper.DynamicResourceBizType;
import com.alipay.mobileappcommon.biz.rpc.dynamic.model.wrapper.DynamicResourceIdv;
import com.alipay.mobileappcommon.biz.rpc.dynamic.model.wrapper.DynamicResourceParam;

import java.util.ArrayList;
import java.util.List;

import quatedor.ValraTecDatabase;
import quatedor.ValraTecModel;

/**
 * What the client holds of BIRDNEST resources: each one the release ledger has processed, with its version. With
 * none, dynamicResourceIdv stays unassigned.
 */
public class BirdNestRequestParameter implements ValraTecRequestParameter {

    public Context context;

    public BirdNestRequestParameter(Context context) {
        this.context = context;
    }

    @Override
    public DynamicResourceParam getRequestParam() {
        DynamicResourceParam param = new DynamicResourceParam();
        param.bizType = DynamicResourceBizType.BIRDNEST;
        ValraTecDatabase database = ValraTecDatabase.getInstance(context);
        // Both arguments are bound as strings: the type by its enum name and the flag as "true".
        // They must match how the ledger stores them.
        Cursor cursor = database.getReadableDatabase().rawQuery(ValraTecDatabase.QUERY_BY_DRT_PROCESSED_SQL,
                new String[]{DynamicResourceBizType.BIRDNEST.name(), Boolean.TRUE.toString()});
        List<ValraTecModel> models = database.cursorToModels(cursor);
        if (models != null && !models.isEmpty()) {
            param.dynamicResourceIdv = new ArrayList<>(models.size());
            for (ValraTecModel model : models) {
                // One pair is added per row, in cursor order; rows with the same id are not
                // merged.
                param.dynamicResourceIdv.add(new DynamicResourceIdv(model.resId, model.resVersion));
            }
        }
        return param;
    }
}
