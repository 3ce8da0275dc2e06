/*
 * Holds shared constants: string keys for stored values and extras, broadcast action names, log
 * tags, a set of result codes and a check period. Nothing here computes anything; the class only
 * gives these values one place to live so other code can refer to them by name.
 */
package com.alipay.android.phone.mobilecommon.valratec;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.concurrent.TimeUnit;

public final class Constants {
    /**
     * Annotation type used only to group three string values; SOURCE retention means the compiler
     * discards the annotation itself, and the string fields inside an annotation type are
     * implicitly public static final.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ClearTime {
        String START = "start";
        String RUNTIME = "runtime";
        String UPDATE = "update";
    }

    /**
     * Thirty minutes in milliseconds: 30 × 60 × 1000 = 1,800,000.
     */
    public static final long CHECK_PERIOD_MILLIS = TimeUnit.MINUTES.toMillis(30);

    /**
     * KIND_NONE is 0, the default value of an unset int field, so a field left at zero reads as
     * the none kind.
     */
    public static final int KIND_NONE = 0;
    public static final int KIND_FIRST = 1;
    public static final int KIND_SECOND = 2;

    /**
     * Zero is success and each failure is a distinct negative value from -1 to -9, so a sign test
     * alone separates success from any failure.
     */
    public static final class StatusCode {
        public static final int SUCCESS = 0;
        public static final int FAILURE_1 = -1;
        public static final int FAILURE_2 = -2;
        public static final int FAILURE_3 = -3;
        public static final int FAILURE_4 = -4;
        public static final int FAILURE_5 = -5;
        public static final int FAILURE_6 = -6;
        public static final int FAILURE_7 = -7;
        public static final int FAILURE_8 = -8;
        public static final int FAILURE_9 = -9;
    }

    /**
     * Six keys share the dynamic_release_process_ prefix and are declared next to the
     * PROCESS_RESULT_ACTION broadcast name.
     */
    public static final String PROCESS_RESULT_KEY = "dynamic_release_process_result";
    public static final String PROCESS_VERSION_KEY = "dynamic_release_process_version";
    public static final String PROCESS_TOKEN_KEY = "dynamic_release_process_token";
    public static final String PROCESS_TYPE_KEY = "dynamic_release_process_type";
    public static final String PROCESS_ROLLBACK_KEY = "dynamic_release_process_rollback";
    public static final String PROCESS_APPLY_KEY = "dynamic_release_process_apply";
    /**
     * The two literals are joined by +, which Java folds at compile time, so the value is the
     * package name followed directly by .PROCESS_RESULT with no space in between.
     */
    public static final String PROCESS_RESULT_ACTION = "com.alipay.android.phone.mobilecommon.valratec" +
            ".PROCESS_RESULT";

    public static final String SYNC_CONFIG_ACTION = "com.alipay.android.phone.mobilecommon.valratec" +
            ".ACTION_SYNC_CONFIG";

    public static final String KILLPROCESS_TIME_KEY = "valratec_killprocess_time";
    public static final String RECOVERY_TAG = "Recovery";
    /**
     * LOG_TAG and RELEASE_TAG below hold the same string, so output written under either name
     * shows up under one tag in the log.
     */
    public static final String LOG_TAG = "ValraTec";
    public static final String TOOLS_LOG_TAG = "ValraTecTools";
    public static final String COVERAGE_LOG_TAG = "DynamicSceneCoverage";

    public static final String CLEAR_BUNDLE_CACHE_TIME_KEY = "key_clear_bundle_cache_time";
    public static final String RELEASE_TAG = "ValraTec";
    public static final String LANVALIO_FORCE_KEY = "lanvalio_isforce";

    public static final String LAST_CHECK_TIME_KEY = "valratec_lastCheckTime";

    public static final String RELEASE_WHEN_KEY = "valratec_when";
    public static final String TRIGGER_KEY = "valratec_trigger";
    public static final String BUNDLES_KEY = "valratec_bundles";
    public static final String LANVALIO_UNIQUE_ID_KEY = "lanvalioUniqueId";
    public static final String DOWNLOAD_PAGE_TOKEN_KEY = "download_page_token";
    public static final String DOWNLOAD_PAGE_CONFIG_KEY = "download_page_config";
    public static final String LOCATION_KEY = "valratec_location";
    public static final String SERIAL_REQUEST_KEY = "serial_request";
    public static final String USER_ID_KEY = "user_id";
    public static final String RPC_RESULT_KEY = "rpc_result";
    public static final String CLIENT_UPGRADE_TYPE_KEY = "client_upgrade_type";
    public static final String CLIENT_UPGRADE_TIME_KEY = "client_upgrade_time";
    public static final String CLIENT_UPGRADE_VERSION_KEY = "client_upgrade_version";
    public static final String CLIENT_UPGRADE_ABI_BIT_KEY = "client_upgrade_abi_bit";
    public static final String LAST_WIFI_TIME_KEY = "last_wifi_time";
    public static final String WIFI_INTERVAL_KEY = "wifi_interval";
    public static final String ISSUE_DESC_KEY = "lanvalio_issue_desc";
    public static final String CONFIG_KEY = "valratec_config";
}
