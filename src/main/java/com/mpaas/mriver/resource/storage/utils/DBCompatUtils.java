/*
 * Adds columns to the resource database tables when the schema version rises, and reports whether
 * the upgrade went through. It returns false for a downgrade, for an equal version, for an old
 * version below 111, or when any step throws. Migration steps are switch cases keyed by the old
 * version. Starting from the matching case, every later step runs as well, so an install at any
 * version from 111 to 118 ends with the full set of columns.
 */
package com.mpaas.mriver.resource.storage.utils;

import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.mpaasdb.MPSQLiteDatabase;

class DBCompatUtils {
    public DBCompatUtils() {
    }

    /**
     * Steps are chosen only by oldVersion; newVersion only gates entry. Example: oldVersion 115
     * and newVersion 119 run the 115, 116, 117 and 118 steps, then reach default and return true.
     * oldVersion 111 with newVersion 113 still runs every step through 118 -> 119.
     */
    public static boolean onVersionChange(MPSQLiteDatabase database, int oldVersion, int newVersion) {
        RVLogger.d("MRV.AriverRes:DBHelper", "onVersionChange, oldVersion:" + oldVersion + ",newVersion:" + newVersion);
        if (newVersion <= oldVersion) {
            return false;
        }
        // Versions below 111 have no migration path here, so the method reports false and makes no
        // changes.
        if (oldVersion < 111) {
            return false;
        }
        try {
            // Cases fall through on purpose so every later migration step runs as well.
            switch (oldVersion) {
                case 111:
                    RVLogger.d("MRV.AriverRes:DBHelper", "add for 111 -> 112");
                    DBUtils.safeExecSQL(database, "ALTER table mriver_resource_app_table add column slogan TEXT;");
                case 112:
                    RVLogger.d("MRV.AriverRes:DBHelper", "add for 112 -> 113");
                    DBUtils.safeExecSQL(database, "ALTER table mriver_resource_app_table add column reqmode TEXT;");
                case 113:
                    RVLogger.d("MRV.AriverRes:DBHelper", "add for 113 -> 114");
                    DBUtils.safeExecSQL(database, "ALTER table mriver_resource_app_table add column template_app_id TEXT;");
                case 114:
                    RVLogger.d("MRV.AriverRes:DBHelper", "add for 114 -> 115");
                    DBUtils.safeExecSQL(database, "ALTER table mriver_resource_app_table add column appkey TEXT;");
                    DBUtils.safeExecSQL(database, "ALTER table mriver_resource_plugin_table add column appkey TEXT;");
                case 115:
                    RVLogger.d("MRV.AriverRes:DBHelper", "add for 115 -> 116");
                    DBUtils.safeExecSQL(database, "ALTER table mriver_resource_app_table add column origin TEXT;");
                // The 116 step touches three tables: the app, install and plugin tables.
                case 116:
                    RVLogger.d("MRV.AriverRes:DBHelper", "add for 116 -> 117");
                    DBUtils.safeExecSQL(database, "ALTER table mriver_resource_app_table add column package_type INTEGER;");
                    DBUtils.safeExecSQL(database, "ALTER table mriver_resource_app_table add column new_package_url TEXT;");
                    DBUtils.safeExecSQL(database, "ALTER table mriver_resource_app_table add column new_package_size BIGINT;");
                    DBUtils.safeExecSQL(database, "ALTER table mriver_resource_app_table add column new_fallback_base_url TEXT;");
                    DBUtils.safeExecSQL(database, "ALTER table mriver_app_install_table add column installedPackageType INTEGER;");
                    DBUtils.safeExecSQL(database, "ALTER table mriver_resource_plugin_table add column newPackageUrl TEXT;");
                    DBUtils.safeExecSQL(database, "ALTER table mriver_resource_plugin_table add column newPackageSize TEXT;");
                case 117:
                    RVLogger.d("MRV.AriverRes:DBHelper", "add for 117 -> 118");
                    DBUtils.safeExecSQL(database, "ALTER table mriver_resource_app_table add column patch_info TEXT;");
                case 118:
                    RVLogger.d("MRV.AriverRes:DBHelper", "add for 118 -> 119");
                    DBUtils.safeExecSQL(database, "ALTER table mriver_resource_plugin_table add column scene TEXT;");
                // Reached after the fall-through chain, or directly for an old version of 119 or
                // above, which returns true without altering anything.
                default:
                    return true;
            }
        } catch (Exception e) {
            // Statements that ran before the exception are not rolled back here; the caller only
            // sees false.
            RVLogger.e("MRV.AriverRes:DBHelper", "onVersionChange exception!", e);
            return false;
        }
    }
}
