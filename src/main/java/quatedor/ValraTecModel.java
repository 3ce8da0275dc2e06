/*
 * Describes one row of the dynamic_release_item table: the column names used to build and read
 * SQL, plus the row id, drt, drv and processed flag kept beside the inherited resource fields.
 */
package quatedor;

import android.provider.BaseColumns;

import com.alipay.mobileappcommon.biz.rpc.dynamic.model.BaseResourceItem;

/**
 * 动态发布模型，继承BaseResourceItem
 */
public class ValraTecModel extends BaseResourceItem implements BaseColumns {
    public static final String TABLE_NAME = "dynamic_release_item";
    public static final String COLUMN_DRT = "drt";
    public static final String COLUMN_DRV = "drv";
    public static final String COLUMN_RES_TYPE = "resType";
    public static final String COLUMN_RES_STATUS = "resStatus";
    public static final String COLUMN_RES_VERSION = "resVersion";
    public static final String COLUMN_RES_ID = "resId";
    public static final String COLUMN_FILE_MD5 = "fileMD5";
    public static final String COLUMN_FILE_CONTENT = "fileContent";
    public static final String COLUMN_FILE_URL = "fileUrl";
    public static final String COLUMN_PROCESSED = "processed";

    /**
     * Holds the _id read from column 0. It is never written back, so reinserting a model produces
     * a new id.
     */
    public int rowId;

    public String drt;
    public String drv;
    public boolean processed;

    @Override
    public String toString() {
        return "ValraTecModel{"
                + "id='" + rowId + '\''
                + ", drt='" + drt + '\''
                + ", drv='" + drv + '\''
                + ", processed='" + processed + '\''
                + ", " + super.toString()
                + '}';
    }
}
