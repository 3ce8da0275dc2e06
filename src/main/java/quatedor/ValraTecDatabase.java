/*
 * Keeps a local SQLite table of dynamic-release resource rows and decides whether applying or
 * rolling back a resource version is allowed. Rows enter through insertItems as unprocessed.
 * updateProcessed then marks them processed or deletes them. Every read goes through
 * cursorToModels, which maps columns by position and strips applied duplicates. The static build
 * methods write literal SQL with quotes escaped, the queries bind their arguments, and the
 * processed flag is stored and compared as the text 'true' or 'false'. getInstance hands out one
 * shared helper, and the synchronized methods serialize table rewrites on it, while bundle
 * resources are checked against versions read from the context instead of the table.
 */
package quatedor;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.alipay.android.phone.mobilecommon.dynamicrelease.aidl.DynamicReleaseEntity;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.quinox.utils.StringUtil;
import com.alipay.mobile.quinox.utils.TraceLogger;
import com.alipay.mobileappcommon.biz.rpc.dynamic.model.wrapper.DynamicResourceBizType;
import com.alipay.mobileappcommon.biz.rpc.dynamic.model.wrapper.DynamicResourceIdv;
import com.alipay.mobileappcommon.biz.rpc.dynamic.model.wrapper.DynamicResourceItem;

import app.quatedor.BundleKeys;
import app.cyneno.ValraTecLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 动态发布数据库Helper类
 */
public class ValraTecDatabase extends SQLiteOpenHelper {
    /** 常用数据库字段类型与符号 */
    public static final String TEXT_TYPE = " TEXT";
    /**
     * Each type fragment starts with a space so it can be appended straight after a column name
     * when CREATE_TABLE_SQL is assembled.
     */
    public static final String INTEGER_TYPE = " INTEGER";
    public static final String BOOLEAN_TYPE = " BOOLEAN";
    public static final String NOT_NULL = " NOT NULL";
    public static final String COMMA = ",";
    /**
     * QUOTE wraps every text literal in the built SQL; values placed inside it pass through escape
     * first, so an embedded quote is doubled instead of closing the literal.
     */
    public static final String QUOTE = "'";

    /** 数据库版本号 */
    public static final int VERSION_1 = 1;
    public static final int VERSION_2 = 2;
    /**
     * Raising this beyond VERSION_2 sends onUpgrade into its default branch, which drops the table
     * and every stored row unless a matching case is added there.
     */
    public static final int DATABASE_VERSION = VERSION_2;

    /** 当前数据库名 */
    public static final String DATABASE_NAME = "dynamic_release.db";
    /** 升级前的数据库名，已废弃 */
    @Deprecated
    public static final String OLD_DATABASE_NAME = "ValraTec.db";

    /* 建表sql语句 */
    public static final String CREATE_TABLE_SQL =
            "CREATE TABLE IF NOT EXISTS "
            + ValraTecModel.TABLE_NAME + " ("
            + ValraTecModel._ID + " INTEGER PRIMARY KEY AUTOINCREMENT  NOT NULL,"
            + ValraTecModel.COLUMN_DRT + TEXT_TYPE + NOT_NULL + COMMA
            + ValraTecModel.COLUMN_DRV + TEXT_TYPE + NOT_NULL + COMMA
            + ValraTecModel.COLUMN_RES_TYPE + TEXT_TYPE + COMMA
            + ValraTecModel.COLUMN_RES_STATUS + INTEGER_TYPE + NOT_NULL + COMMA
            + ValraTecModel.COLUMN_RES_VERSION + TEXT_TYPE + NOT_NULL + COMMA
            + ValraTecModel.COLUMN_RES_ID + TEXT_TYPE + NOT_NULL + COMMA
            + ValraTecModel.COLUMN_FILE_MD5 + TEXT_TYPE + COMMA
            + ValraTecModel.COLUMN_FILE_CONTENT + TEXT_TYPE + COMMA
            + ValraTecModel.COLUMN_FILE_URL + TEXT_TYPE + COMMA
            + ValraTecModel.COLUMN_PROCESSED + BOOLEAN_TYPE + NOT_NULL
            + ")";
    /* 删表sql语句 */
    public static final String DROP_TABLE_SQL =
            "DROP TABLE IF EXISTS " + ValraTecModel.TABLE_NAME;
    /* 删除表中所有资源 */
    public static final String DELETE_ALL_SQL =
            "DELETE FROM " + ValraTecModel.TABLE_NAME;
    /* 删除表中所有未处理资源 */
    public static final String DELETE_UNPROCESSED_SQL =
            "DELETE FROM " + ValraTecModel.TABLE_NAME
                    + " WHERE " + ValraTecModel.COLUMN_PROCESSED + "='false'";
    /* 根据drt、resId和处理状态查询资源 */
    public static final String QUERY_BY_DRT_RES_ID_SQL =
            "SELECT * FROM " + ValraTecModel.TABLE_NAME
                    + " WHERE " + ValraTecModel.COLUMN_DRT + "=?"
                    + " AND " + ValraTecModel.COLUMN_RES_ID + "=?"
                    + " AND " + ValraTecModel.COLUMN_PROCESSED + "=?"
                            // 根据id升序排序
                    + " ORDER BY " + ValraTecModel._ID + " ASC";
    /* 根据处理状态查询资源 */
    public static final String QUERY_PROCESSED_SQL =
            "SELECT * FROM " + ValraTecModel.TABLE_NAME
                    + " WHERE " + ValraTecModel.COLUMN_PROCESSED + "=?"
                    // 根据id升序排序
                    + " ORDER BY " + ValraTecModel._ID + " ASC";
    /* 根据drt和处理状态查询资源 */
    public static final String QUERY_BY_DRT_PROCESSED_SQL =
            "SELECT * FROM " + ValraTecModel.TABLE_NAME
                    + " WHERE " + ValraTecModel.COLUMN_DRT + "=?"
                    + " AND " + ValraTecModel.COLUMN_PROCESSED + "=?"
                    // 根据id升序排序
                    + " ORDER BY " + ValraTecModel._ID + " ASC";

    // 唯一实例 of DB
    public static volatile ValraTecDatabase instance;

    /**
     * 以Context构造
     */
    public ValraTecDatabase(final Context context) {
        // The handler passed here replaces the platform's default corruption handler, which would
        // delete the database file, with one that only writes a warning log.
        super(context, DATABASE_NAME, null, DATABASE_VERSION,
                new DatabaseErrorHandler() {
                    @Override
                    public void onCorruption(SQLiteDatabase db) {
                        TraceLogger.w("ValraTec", "onCorruption(" + db + ")");
                    }
                }
        );
    }

    /**
     * 转义SQL字符串值中的单引号
     */
    private static String escape(String value) {
        // Doubling the quote turns a value such as it's into the single literal 'it''s'. A null
        // stays null, and StringBuilder appends it as the four letters null, so inside QUOTE it
        // becomes the text 'null'.
        return null == value ? null : value.replace("'", "''");
    }

    /**
     * 根据表中字段id删除，生成sql
     * @param id 表中字段id
     * @return sql
     */
    public static String buildDeleteByIdSql(int id) {
        // The id is quoted, but SQLite converts the text to a number when comparing it with the
        // INTEGER _id column, so id 7 still matches row 7.
        return DELETE_ALL_SQL + " WHERE " + ValraTecModel._ID + "='" + id + "'";
    }

    /**
     * 根据drt和resId（及resVersion）删除资源时，生成sql
     * @param drt 发布类型
     * @param resId 资源id
     * @param resVersion 资源版本号，为null时不限版本
     * @return sql
     */
    public static String buildDeleteSql(String drt, String resId, String resVersion) {
        StringBuilder sqlBuilder = new StringBuilder();
        // With resVersion null the version condition is left out and every version stored for the
        // drt and resId pair is deleted; otherwise only rows of that one version go.
        sqlBuilder.append(DELETE_ALL_SQL)
                .append(" WHERE ").append(ValraTecModel.COLUMN_DRT)
                .append("=").append(QUOTE).append(escape(drt)).append(QUOTE)
                .append(" AND ").append(ValraTecModel.COLUMN_RES_ID)
                .append("=").append(QUOTE).append(escape(resId)).append(QUOTE)
                .append(null == resVersion ? "" : " AND " + ValraTecModel.COLUMN_RES_VERSION + "=" + QUOTE + escape(resVersion) + QUOTE);
        return sqlBuilder.toString();
    }

    /**
     * 根据drt、resId和resVersion删除其他版本资源时生成sql
     * @param drt 发布类型
     * @param resId 资源id
     * @param resVersion 资源版本号
     * @return sql
     */
    public static String buildDeleteOtherVersionsSql(String drt, String resId, String resVersion) {
        StringBuilder sqlBuilder = new StringBuilder();
        // Deletes every row for the same drt and resId whose resVersion differs, so after
        // updateProcessed marks a version, rows of that version are the only ones left for the
        // resource.
        sqlBuilder.append(DELETE_ALL_SQL)
                .append(" WHERE ").append(ValraTecModel.COLUMN_DRT)
                .append("=").append(QUOTE).append(escape(drt)).append(QUOTE)
                .append(" AND ").append(ValraTecModel.COLUMN_RES_ID)
                .append("=").append(QUOTE).append(escape(resId)).append(QUOTE)
                .append(" AND ").append(ValraTecModel.COLUMN_RES_VERSION)
                .append("!=").append(QUOTE).append(escape(resVersion)).append(QUOTE);
        return sqlBuilder.toString();
    }

    /**
     * 构造插入动态发布资源item的SQL
     */
    public static String buildInsertSql(String drt,
                                        String drv,
                                        DynamicResourceItem item) {
        StringBuilder sqlBuilder = new StringBuilder();
        // The column list must stay in the same order as the values appended below. _id is left
        // out so AUTOINCREMENT assigns it, and processed is fixed to the text 'false' so every new
        // item starts unprocessed.
        sqlBuilder.append("INSERT INTO ").append(ValraTecModel.TABLE_NAME)
                .append("(").append(ValraTecModel.COLUMN_DRT).append(COMMA)
                .append(ValraTecModel.COLUMN_DRV).append(COMMA)
                .append(ValraTecModel.COLUMN_RES_TYPE).append(COMMA)
                .append(ValraTecModel.COLUMN_RES_STATUS).append(COMMA)
                .append(ValraTecModel.COLUMN_RES_VERSION).append(COMMA)
                .append(ValraTecModel.COLUMN_RES_ID).append(COMMA)
                .append(ValraTecModel.COLUMN_FILE_MD5).append(COMMA)
                .append(ValraTecModel.COLUMN_FILE_CONTENT).append(COMMA)
                .append(ValraTecModel.COLUMN_FILE_URL).append(COMMA)
                .append(ValraTecModel.COLUMN_PROCESSED).append(") VALUES (")
                .append(QUOTE).append(escape(drt)).append(QUOTE).append(COMMA)
                .append(QUOTE).append(escape(drv)).append(QUOTE).append(COMMA)
                .append(StringUtil.isEmpty(item.resType) ? null : QUOTE + escape(item.resType) + QUOTE).append(COMMA)
                .append(item.resStatus).append(COMMA)
                .append(QUOTE).append(escape(item.resVersion)).append(QUOTE).append(COMMA)
                .append(QUOTE).append(escape(item.resId)).append(QUOTE).append(COMMA)
                .append(QUOTE).append(escape(item.fileMD5)).append(QUOTE).append(COMMA)
                .append(StringUtil.isEmpty(item.fileContent) ? null : QUOTE + escape(item.fileContent) + QUOTE).append(COMMA)
                .append(QUOTE).append(escape(item.fileUrl)).append(QUOTE).append(COMMA)
                .append(QUOTE).append(Boolean.valueOf(false)).append(QUOTE)
                .append(")");
        // When StringUtil.isEmpty reports resType or fileContent as empty, the bare word null is
        // written, giving SQL NULL; resStatus goes in as an unquoted number, and the other values
        // are escaped and quoted.
        return sqlBuilder.toString();
    }

    /**
     * 构造插入动态发布资源模型的SQL
     *
     * @param model 填充的模型
     * @return sql
     */
    public static String buildInsertModelSql(ValraTecModel model) {
        StringBuilder sqlBuilder = new StringBuilder();
        // Same layout as buildInsertSql, but drt, drv and processed come from the model, so
        // retainReusedItems and onUpgrade can write rows back after the table is cleared; rowId is
        // not written, so each reinserted row gets a fresh id.
        sqlBuilder.append("INSERT INTO ").append(ValraTecModel.TABLE_NAME)
                .append("(").append(ValraTecModel.COLUMN_DRT).append(COMMA)
                .append(ValraTecModel.COLUMN_DRV).append(COMMA)
                .append(ValraTecModel.COLUMN_RES_TYPE).append(COMMA)
                .append(ValraTecModel.COLUMN_RES_STATUS).append(COMMA)
                .append(ValraTecModel.COLUMN_RES_VERSION).append(COMMA)
                .append(ValraTecModel.COLUMN_RES_ID).append(COMMA)
                .append(ValraTecModel.COLUMN_FILE_MD5).append(COMMA)
                .append(ValraTecModel.COLUMN_FILE_CONTENT).append(COMMA)
                .append(ValraTecModel.COLUMN_FILE_URL).append(COMMA)
                .append(ValraTecModel.COLUMN_PROCESSED).append(") VALUES (")
                .append(QUOTE).append(escape(model.drt)).append(QUOTE).append(COMMA)
                .append(QUOTE).append(escape(model.drv)).append(QUOTE).append(COMMA)
                .append(StringUtil.isEmpty(model.resType) ? null : QUOTE + escape(model.resType) + QUOTE).append(COMMA)
                .append(model.resStatus).append(COMMA)
                .append(QUOTE).append(escape(model.resVersion)).append(QUOTE).append(COMMA)
                .append(QUOTE).append(escape(model.resId)).append(QUOTE).append(COMMA)
                .append(QUOTE).append(escape(model.fileMD5)).append(QUOTE).append(COMMA)
                .append(StringUtil.isEmpty(model.fileContent) ? null : QUOTE + escape(model.fileContent) + QUOTE).append(COMMA)
                .append(QUOTE).append(escape(model.fileUrl)).append(QUOTE).append(COMMA)
                .append(QUOTE).append(model.processed).append(QUOTE)
                .append(")");
        return sqlBuilder.toString();
    }

    /**
     * 构造标记处理的SQL
     */
    public static String buildMarkProcessedSql(String drt,
                                               String resId,
                                               String resVersion,
                                               int resStatus) {
        StringBuilder sqlBuilder = new StringBuilder();
        // Sets processed to 'true' only on rows matching all four values. The quoted status still
        // matches the INTEGER column through SQLite's numeric comparison, so the 1 passed by
        // updateProcessed touches only rows stored with status 1.
        sqlBuilder.append("UPDATE ").append(ValraTecModel.TABLE_NAME).append(" SET ")
                .append(ValraTecModel.COLUMN_PROCESSED).append("=")
                .append(QUOTE).append(Boolean.valueOf(true)).append(QUOTE)
                .append(" WHERE ").append(ValraTecModel.COLUMN_DRT).append("=")
                .append(QUOTE).append(escape(drt)).append(QUOTE)
                .append(" AND ").append(ValraTecModel.COLUMN_RES_ID).append("=")
                .append(QUOTE).append(escape(resId)).append(QUOTE)
                .append(" AND ").append(ValraTecModel.COLUMN_RES_VERSION).append("=")
                .append(QUOTE).append(escape(resVersion)).append(QUOTE)
                .append(" AND ").append(ValraTecModel.COLUMN_RES_STATUS).append("=")
                .append(QUOTE).append(resStatus).append(QUOTE);
        return sqlBuilder.toString();
    }

    /**
     * 获取Instance
     */
    public static ValraTecDatabase getInstance(Context context) {
        // Double-checked locking: the volatile field lets the unlocked first check see a fully
        // built helper, and the second check inside the lock stops two threads that both saw null
        // from building two helpers.
        if (null == instance) {
            synchronized (ValraTecDatabase.class) {
                if (null == instance) {
                    // Only the context of the first call is used; later calls get the same helper
                    // whatever context they pass.
                    instance = new ValraTecDatabase(context);
                }
            }
        }
        return instance;
    }

    /**
     * 检查应用操作的合法性
     * 1.从未安装过资源(列表中未查到), 则合法
     * 2.安装过非目标版本资源(列表中查到), 则合法
     * 3.已安装目标版本资源(列表中查到), 则非法
     *
     * @param context context
     * @param drt Bundle/用户/应用/...
     * @param resId 被操作的资源Id
     * @param resVersion 预安装的资源版本
     */
    public boolean checkApplyOperationLegal2(Context context, String drt, String resId,
                                             String resVersion) {
        boolean bRet = true;

        // Bundle类型资源，通过读context返回安装版本
        if (TextUtils.equals(drt, DynamicResourceBizType.BUNDLE.name())) {
            // For bundles the table is not read. The version map built from the context gives the
            // installed version of resId, and applying is legal only when it differs: installed
            // 2.0 with target 3.0 gives true, target 2.0 gives false. A resId missing from the map
            // gives null, which differs from any non-null target.
            bRet = !TextUtils.equals((String) BundleKeys.buildResourceVersionMap(context).get(resId), resVersion);
        }
        // 应用、Na、用户等
        else {
            // 根据指定条件查询已处理资源item列表
            List<ValraTecModel> list = queryProcessedItems(drt, resId);
            LoggerFactory.getTraceLogger().info("ValraTec",
                    "checkApplyOperationLegal() list=" + StringUtil.collection2String(list));
            // queryProcessedItems returns null when nothing matches, so the initial true stands
            // and a resource with no processed rows may always be applied.
            if (null != list && !list.isEmpty()) {
                ValraTecModel model;
                // The list is in ascending _id order, so scanning from the end visits the newest
                // rows first. Any row holding the target version makes the apply illegal, so the
                // direction only decides how soon the loop stops.
                for (int i = list.size() - 1; i >= 0; --i) {
                    model = list.get(i);
                    // 1) 查找有无目标版本资源
                    if (null != model && TextUtils.equals(model.resVersion, resVersion)) {
                        bRet = false;
                        break;
                    }
                }
            }
        }

        LoggerFactory.getTraceLogger().verbose("ValraTec",
                "checkApplyOperationLegal(drt="+drt+", resId="+resId
                        + ", resVersion="+resVersion +"): bRet="+bRet);
        return bRet;
    }

    /**
     * 检查回滚操作的合法性
     * 1.指定回滚版本已安装(目标版本在列表中查到), 则合法
     * 2.指定回滚版本未安装(目标版本在列表中没有查到), 则非法
     *
     * @param context context
     * @param drt Bundle/用户/应用/...
     * @param resId 被操作的资源Id
     * @param resVersion 预安装的资源版本, target
     */
    public boolean checkRollbackOperationLegal2(Context context, String drt, String resId,
                                                String resVersion) {
        boolean bRet = true;

        // Bundle类型资源，通过读context返回安装版本
        if (TextUtils.equals(drt, DynamicResourceBizType.BUNDLE.name())) {
            // Rolling back a bundle is legal only when the context reports exactly the target
            // version as installed.
            bRet = TextUtils.equals((String) BundleKeys.buildResourceVersionMap(context).get(resId), resVersion);
        } else {
            // 根据指定条件查询已处理资源item列表
            List<ValraTecModel> list = queryProcessedItems(drt, resId);
            LoggerFactory.getTraceLogger().info("ValraTec",
                    "checkRollbackOperationLegal() list=" + StringUtil.collection2String(list));
            // Unlike the apply check, the default becomes false here, so a null or empty result
            // rejects the rollback; only a processed row holding the target version allows it.
            bRet = false;
            if (null != list && !list.isEmpty()) {
                ValraTecModel model;
                // Same newest-first scan as the apply check, with the outcome inverted.
                for (int i = list.size() - 1; i >= 0; --i) {
                    model = list.get(i);
                    // 1) 查找有无目标版本资源
                    if (null != model && TextUtils.equals(model.resVersion, resVersion)) {
                        bRet = true;
                        break;
                    }
                }
            }
        }

        LoggerFactory.getTraceLogger().verbose("ValraTec",
                "checkRollbackOperationLegal(drt="+drt+", resId="+resId
                        + ", resVersion="+resVersion +"): bRet="+bRet);
        return bRet;
    }

    /**
     * 去除重复资源
     * 移出安装状态为0的模型，并成对删除drt、resId、resVersion相同的模型
     *
     * @param list 模型列表
     */
    public final void removeAppliedDuplicates(List<ValraTecModel> list) {
        // 未填充模型
        List<ValraTecModel> unprocessedList = new ArrayList<ValraTecModel>();
        // The first pass moves every model with resStatus 0 out of the caller's list into
        // unprocessedList, so the list passed in must support removal through its iterator.
        for (Iterator<ValraTecModel> itr = list.iterator(); itr.hasNext();) {
            ValraTecModel next = itr.next();
            int nStatus = next.resStatus.intValue();
            // 挑选出安装状态为0的模型
            if (nStatus == 0) {
                unprocessedList.add(next);
                // 删除未填充模型
                itr.remove();
            }
        }

        // Both early returns leave the zero-status models out of the list. They are never put
        // back, whether or not a matching twin is found later.
        if (list.isEmpty()) {
            return;
        }

        if (unprocessedList.isEmpty()) {
            return;
        }

        // 删除未填充视图中存在的相同资源
        for (Iterator<ValraTecModel> appliedItr = list.iterator(); appliedItr.hasNext();) {
            ValraTecModel appliedModel = appliedItr.next();
            // Each remaining model is compared with the zero-status models still left. On the
            // first one with equal drt, resId and resVersion both are removed, so one zero-status
            // model cancels at most one other. Example: [A v1 status 1, A v1 status 0, B v2 status
            // 0] ends empty: the A pair cancels, and B v2 was already taken out.
            for (Iterator<ValraTecModel> unprocessedItr = unprocessedList.iterator();
                 unprocessedItr.hasNext();) {
                ValraTecModel unprocessedModel = unprocessedItr.next();
                if (TextUtils.equals(appliedModel.drt, unprocessedModel.drt)
                        && TextUtils.equals(appliedModel.resId, unprocessedModel.resId)
                        && TextUtils.equals(appliedModel.resVersion, unprocessedModel.resVersion)) {
                    // 删除匹配的两个模型
                    appliedItr.remove();
                    unprocessedItr.remove();
                    // The break is required because the outer element was just removed; a second
                    // appliedItr.remove() for it would throw IllegalStateException.
                    break;
                }
            }
        }
    }

    /**
     * 涉及表删除，加锁
     * 清空表，仅保留重用的已处理资源
     */
    public synchronized void retainReusedItems(Set<String> reusedSet) {
        SQLiteDatabase writeDB;
        List<ValraTecModel> modelList = null;
        // With a null or empty reusedSet nothing is read and modelList stays null, so the whole
        // table is emptied below and nothing is written back.
        if (null != reusedSet && !reusedSet.isEmpty()) {
            String sql = QUERY_PROCESSED_SQL;
            TraceLogger.d("ValraTec", "db.rawQuery(" + sql + ")");
            //noinspection ConstantConditions
            Cursor cursor = getReadableDatabase().rawQuery(sql, new String[]{Boolean.TRUE.toString()});
            // cursorToModels has already dropped zero-status models and applied duplicates from
            // the processed rows before they are filtered by resId here.
            modelList = cursorToModels(cursor);

            LoggerFactory.getTraceLogger().info("ValraTec",
                    "clear() models=" + StringUtil.collection2String(modelList));
            ValraTecModel model = null;
            if (null != modelList && !modelList.isEmpty()) {
                for (Iterator<ValraTecModel> itr = modelList.iterator(); itr.hasNext(); ) {
                    model = itr.next();
                    // Rows whose resId is not in reusedSet are dropped from the list and so are
                    // lost when the table is cleared; each kept row writes one Reused log entry.
                    if (!reusedSet.contains(model.resId)) {
                        itr.remove();
                    }
                    // 动态发布重用资源埋点
                    else {
                        ValraTecLogger
                                .writeLogWithExtras(model.drt, model.resId, model.resVersion,
                                        1, "Reused", model.getLogParams());
                    }
                }
            }
        }
        // 清空表
        String sql = DELETE_ALL_SQL;
        // Every row, processed or not, is deleted here before the kept models are written back.
        writeDB = getWritableDatabase();
        TraceLogger.d("ValraTec", "db.execSQL(" + sql + ")");
        writeDB.execSQL(sql);
        // 重放有用资源
        if (null != modelList && !modelList.isEmpty()) {
            ValraTecModel model = null;
            // The kept models are reinserted in ascending old-id order, so their relative order
            // survives under new ids. If one insert throws, setTransactionSuccessful is skipped
            // and endTransaction rolls back the whole batch.
            writeDB.beginTransaction();
            try {
                for (Iterator<ValraTecModel> itr = modelList.iterator(); itr.hasNext();) {
                    model = itr.next();
                    // 构造插入资源模型的SQL
                    sql = buildInsertModelSql(model);
                    TraceLogger.d("ValraTec", "db.execSQL(" + sql + ")");
                    writeDB.execSQL(sql);
                }
                writeDB.setTransactionSuccessful();
            } finally {
                writeDB.endTransaction();
            }
        }
    }

    /**
     * 将cursor转为模型列表，并去除重复资源
     *
     * @param cursor cursor
     * @return 模型列表，null代表为空
     */
    public final List<ValraTecModel> cursorToModels(Cursor cursor) {
        List<ValraTecModel> modelList = null;

        ValraTecModel tmpModel = null;
        if (null != cursor) {
            // moveToFirst fails on an empty result, so an empty cursor yields null rather than an
            // empty list.
            if (cursor.moveToFirst()) {
                modelList = new ArrayList<ValraTecModel>(cursor.getCount());

                // Each row becomes one model. processed is stored as text, and
                // Boolean.parseBoolean turns anything but 'true' (case ignored), including a null
                // cell, into false.
                do {
                    tmpModel = new ValraTecModel();
                    // Columns are read by position from 0, relying on SELECT * returning them in
                    // CREATE_TABLE_SQL order: _id, drt, drv, resType, resStatus, resVersion,
                    // resId, fileMD5, fileContent, fileUrl, processed. Adding or reordering a
                    // column there shifts every value here.
                    int columnIndex = 0;
                    // for Integer field "_id"
                    tmpModel.rowId = cursor.getInt(columnIndex++);
                    // for TEXT field "drt"
                    tmpModel.drt = cursor.getString(columnIndex++);
                    // for TEXT field "drv"
                    tmpModel.drv = cursor.getString(columnIndex++);
                    // for TEXT field "resType"
                    tmpModel.resType = cursor.getString(columnIndex++);
                    // for INTEGER field "resStatus"
                    tmpModel.resStatus = cursor.getInt(columnIndex++);
                    // for TEXT field "resVersion"
                    tmpModel.resVersion = cursor.getString(columnIndex++);
                    // for TEXT field "resId"
                    tmpModel.resId = cursor.getString(columnIndex++);
                    // for TEXT field "fileMD5"
                    tmpModel.fileMD5 = cursor.getString(columnIndex++);
                    // for TEXT field "fileContent"
                    tmpModel.fileContent = cursor.getString(columnIndex++);
                    // for TEXT field "fileUrl"
                    tmpModel.fileUrl = cursor.getString(columnIndex++);
                    // for BOOLEAN field "processed"
                    tmpModel.processed = Boolean.parseBoolean(cursor.getString(columnIndex++));

                    modelList.add(tmpModel);
                } while (cursor.moveToNext());

                // 去除重复资源
                removeAppliedDuplicates(modelList);
            }
            // The cursor is closed here, so callers hand it over and must not read it afterwards.
            cursor.close();
        }

        // After removeAppliedDuplicates the list may be empty as well as null, so callers test for
        // both.
        return modelList;
    }

    /**
     * 涉及表删除或插入，加锁
     * @param drt 资源类型
     * @param uid drv字段值
     * @param itemList 资源item列表
     */
    public synchronized void insertItems(String drt,
                                         String uid,
                                         List<DynamicResourceItem> itemList)
            throws SQLException {
        // 删除未处理资源
        String sql = DELETE_UNPROCESSED_SQL;
        // Pending rows that were never marked processed are removed first, so each call replaces
        // the pending set with itemList while processed rows stay; this delete runs even when
        // itemList is null or empty.
        SQLiteDatabase writeDB = getWritableDatabase();
        TraceLogger.d("ValraTec", "db.execSQL(" + sql + ")");
        writeDB.execSQL(sql);

        // 构造插入资源item的SQL
        if (null != itemList && !itemList.isEmpty()) {
            DynamicResourceItem item = null;
            // All inserts of one call share this transaction; if any throws, they are rolled back
            // together, while the earlier delete of unprocessed rows has already taken effect.
            writeDB.beginTransaction();
            try {
                for (Iterator<DynamicResourceItem> itr = itemList.iterator(); itr.hasNext();) {
                    item = itr.next();
                    // 构造插入资源item的SQL
                    sql = buildInsertSql(drt, uid, item);
                    TraceLogger.d("ValraTec", "db.execSQL(" + sql + ")");
                    writeDB.execSQL(sql);
                }
                writeDB.setTransactionSuccessful();
            } finally {
                writeDB.endTransaction();
            }
        }
    }

    /**
     * 根据指定条件查询已处理资源item列表
     *
     * @param drt 发布类型
     * @param resId 资源id
     * @return 模型列表，null代表为空
     */
    public final synchronized List<ValraTecModel> queryProcessedItems(String drt, String resId) {
        // The values are bound, so drt and resId need no escaping, but Android rejects a null bind
        // argument, so neither may be null. Only processed rows come back, ordered by ascending
        // _id.
        String sql = QUERY_BY_DRT_RES_ID_SQL;
        TraceLogger.d("ValraTec", "db.rawQuery(" + sql + ")");
        //noinspection ConstantConditions
        Cursor cursor = getReadableDatabase().rawQuery(sql,
                new String[]{drt, resId, Boolean.TRUE.toString()});

        return cursorToModels(cursor);
    }

    /**
     * 查询所有已处理的Bundle资源
     *
     * @return Bundle资源id及版本列表
     */
    public synchronized List<DynamicResourceIdv> queryAppliedBundles() {
        // Unlike the other queries, this never returns null: when there are no processed bundle
        // rows the list is empty.
        List<DynamicResourceIdv> outList = new ArrayList<DynamicResourceIdv>();

        String sql;
        Cursor cursor;
        List<ValraTecModel> list;
        // bundle
        sql = QUERY_BY_DRT_PROCESSED_SQL;
        TraceLogger.d("ValraTec", "db.rawQuery(" + sql + ")");
        //noinspection ConstantConditions
        cursor = getReadableDatabase().rawQuery(sql,
                new String[]{DynamicResourceBizType.BUNDLE.name(), Boolean.TRUE.toString()});
        list = cursorToModels(cursor);

        if (null != list && !list.isEmpty()) {
            for (ValraTecModel m : list) {
                outList.add(new DynamicResourceIdv(m.resId, m.resVersion));
            }
        }

        return outList;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs on first open and again from onUpgrade after the drop; IF NOT EXISTS keeps a
        // repeated call from failing on an existing table.
        TraceLogger.d("ValraTec", "ValraTecDatabaseHelper.onCreate()");

        String sql = CREATE_TABLE_SQL;

        TraceLogger.d("ValraTec", "db.execSQL(" + sql + ")");
        db.execSQL(sql);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A downgrade always ends in onUpgrade's default branch, since the data-keeping path needs
        // old version 1 and new version 2, so the table is dropped and every row lost.
        onUpgrade(db, oldVersion, newVersion);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        TraceLogger.d("ValraTec", "ValraTecDatabaseHelper.onUpgrade("
                        + oldVersion + "->" + newVersion + ")");

        String sql;

        // Only old 1 with new 2 keeps data. With new 2 and any other old version the case falls
        // through into default, because the break sits inside the if; any other new version goes
        // straight to default.
        switch (newVersion) {
            // 1->2：保留已处理的资源
            case VERSION_2:
                if (VERSION_1 == oldVersion) {
                    // The query uses the db passed in, because calling getReadableDatabase inside
                    // onUpgrade would be a recursive open. cursorToModels reads by position, so
                    // this assumes the version 1 table has the same column order.
                    sql = QUERY_PROCESSED_SQL;
                    TraceLogger.d("ValraTec", "db.rawQuery(" + sql + ")");
                    //noinspection ConstantConditions
                    Cursor cursor = db.rawQuery(sql, new String[]{Boolean.TRUE.toString()});
                    List<ValraTecModel> modelList = cursorToModels(cursor);

                    LoggerFactory.getTraceLogger().info("ValraTec",
                            "onUpgrade() models=" + StringUtil.collection2String(modelList));
                    // 删除旧表
                    sql = DROP_TABLE_SQL;
                    // The processed rows are already held in memory; they are written back below,
                    // with fresh ids, once onCreate has rebuilt the table.
                    db.execSQL(sql);
                    // 创建新表
                    onCreate(db);
                    // 导入之前已处理的旧数据
                    if (null != modelList && !modelList.isEmpty()) {
                        ValraTecModel model = null;
                        db.beginTransaction();
                        try {
                            // Rows are reinserted oldest first, keeping their relative order under
                            // the new ids.
                            for (Iterator<ValraTecModel> itr = modelList.iterator(); itr.hasNext();) {
                                model = itr.next();
                                // 构造插入资源模型的SQL
                                sql = buildInsertModelSql(model);
                                TraceLogger.d("ValraTec", "db.execSQL(" + sql + ")");
                                db.execSQL(sql);
                            }
                            db.setTransactionSuccessful();
                        } finally {
                            db.endTransaction();
                        }
                    }
                    break;
                }
            default:
                // 删除旧表
                sql = DROP_TABLE_SQL;
                // Every other version pair ends here, discarding all rows, processed or not.
                TraceLogger.d("ValraTec", "db.execSQL(" + sql + ")");
                db.execSQL(sql);
                // 创建新表
                onCreate(db);
                break;
        }
    }

    /**
     * 查询所有已处理资源的id与版本，加锁
     *
     * @return resId到resVersion的映射，null代表为空
     */
    public synchronized Map<String, String> queryAppliedItemVersions() {
        String sql = QUERY_PROCESSED_SQL;
        TraceLogger.d("ValraTec", "db.rawQuery(" + sql + ")");
        Cursor cursor = getReadableDatabase().rawQuery(sql, new String[]{Boolean.TRUE.toString()});
        List<ValraTecModel> list = cursorToModels(cursor);

        LoggerFactory.getTraceLogger().info("ValraTec",
                "queryAppliedDynamicResourceItem() list=" + StringUtil.collection2String(list));
        // Rows arrive in ascending _id order, so when one resId has several processed rows the
        // newest version wins. resIds from different drt values share one map, and no processed
        // rows give null rather than an empty map.
        Map<String, String> map = null;
        if (null != list && !list.isEmpty()) {
            map = new HashMap<String, String>(list.size());
            for (ValraTecModel model : list) {
                map.put(model.resId, model.resVersion);
            }
        }
        return map;
    }

    /**
     * 根据指定条件查询上一次处理的资源item
     *
     * @param drt        发布类型
     * @param resId      资源id
     * @param trgVersion 目标版本
     * @return 资源item，null代表未查到目标资源
     */
    public DynamicResourceItem queryPreviousItem(String drt, String resId, String trgVersion) {
        DynamicResourceItem item = null;

        List<ValraTecModel> list = queryProcessedItems(drt, resId);

        ValraTecModel model = null;
        if (null != list && !list.isEmpty()) {
            // Scanning from the end returns the most recent processed version that differs from
            // trgVersion: rows v1, v2, v3 with target v3 give v2, and v3 alone gives null.
            for (int i = list.size() - 1; i >= 0; --i) {
                model = list.get(i);
                if (null != model && !TextUtils.equals(model.resVersion, trgVersion)) {
                    // Only the resource fields are copied; drt, drv, rowId and processed are not
                    // carried into the item.
                    item = new DynamicResourceItem();
                    item.resType = model.resType;
                    item.resStatus = model.resStatus;
                    item.resVersion = model.resVersion;
                    item.resId = model.resId;
                    item.fileMD5 = model.fileMD5;
                    item.fileContent = model.fileContent;
                    item.fileUrl = model.fileUrl;
                    break;
                }
            }
        }
        LoggerFactory.getTraceLogger().verbose("ValraTec",
                "queryPreviousDynamicResourceItem(drt="+drt + ", resId="+resId
                + ", resVersion="+trgVersion+"): preItem="+item);
        return item;
    }

    /**
     * 更新指定drt的资源item处理状态
     *
     * @param drt             发布类型
     * @param drv             应用版本
     * @param permitList      待删除的资源列表
     * @param deniedList      待标记为已处理的资源列表
     * @param reusedSet       重用集合
     */
    public synchronized void updateProcessed(String drt, String drv,
                                             List<DynamicReleaseEntity> permitList,
                                             List<DynamicReleaseEntity> deniedList,
                                             Set<String> reusedSet) throws SQLException {
        LoggerFactory.getTraceLogger().verbose("ValraTec",
                "updateDynamicResourceItemProcessed(drt=" + drt + ", drv=" + drv + ")");
        // The marking, pruning and deletion of one call share this transaction, so an exception
        // from any statement rolls all of them back before it propagates.
        SQLiteDatabase writeDB = getWritableDatabase();
        writeDB.beginTransaction();
        try {
            String sql = null;
            // 标记为已处理，并删除同一资源其余版本
            if (null != deniedList && !deniedList.isEmpty()) {
                DynamicReleaseEntity item = null;
                for (Iterator<DynamicReleaseEntity> itr = deniedList.iterator(); itr.hasNext(); ) {
                    item = itr.next();
                    // 资源设为已处理
                    sql = buildMarkProcessedSql(drt, item.resId, item.resVersion, 1);
                    TraceLogger.d("ValraTec", "db.execSQL(" + sql + ")");
                    writeDB.execSQL(sql);
                    // 删除同一资源其余版本
                    sql = buildDeleteOtherVersionsSql(drt, item.resId, item.resVersion);
                    TraceLogger.d("ValraTec", "db.execSQL(" + sql + ")");
                    writeDB.execSQL(sql);
                }
            }
            // 删除资源
            if (null != permitList && !permitList.isEmpty()) {
                DynamicReleaseEntity item = null;
                for (Iterator<DynamicReleaseEntity> itr = permitList.iterator(); itr.hasNext();) {
                    // reusedSet must not be null once permitList has items, since contains is
                    // called on it. A reused resId loses only the listed version; any other loses
                    // every version under drt.
                    item = itr.next();
                    // 重用资源仅删除该版本
                    if (reusedSet.contains(item.resId)) {
                        // 根据drt、resId和resVersion删除资源
                        sql = buildDeleteSql(drt, item.resId, item.resVersion);
                    }
                    // 否则删除该资源所有版本
                    else {
                        // 根据drt和resId删除资源
                        sql = buildDeleteSql(drt, item.resId, null);
                    }
                    TraceLogger.d("ValraTec", "db.execSQL(" + sql + ")");
                    writeDB.execSQL(sql);
                }
            }
            writeDB.setTransactionSuccessful();
        } finally {
            writeDB.endTransaction();
        }
    }
}
