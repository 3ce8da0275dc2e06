package app.resource;

import com.alipay.android.phone.mobilecommon.dynamicrelease.aidl.DynamicReleaseEntity;
import com.alipay.mobileappcommon.biz.rpc.dynamic.model.wrapper.DynamicResourceItem;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Set operations over release resources by id. */
public final class ResourceSetOps {
    private ResourceSetOps() {
    }

    /**
     * The ids of the items that are among the entities (contained = true) or that are not (contained = false).
     * No items give an empty set; no entities count as none.
     */
    public static Set<String> collectResIds(List<DynamicResourceItem> items, List<DynamicReleaseEntity> entities, boolean contained) {
        Set<String> entityIds = new HashSet<>();
        if (entities != null) {
            for (DynamicReleaseEntity entity : entities) {
                entityIds.add(entity.resId);
            }
        }
        Set<String> ids = new HashSet<>();
        if (items != null) {
            for (DynamicResourceItem item : items) {
                if (entityIds.contains(item.resId) == contained) {
                    ids.add(item.resId);
                }
            }
        }
        return ids;
    }
}
