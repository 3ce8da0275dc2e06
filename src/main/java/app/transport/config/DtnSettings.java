/*
 * Holds the DTN transport settings as public mutable fields with built-in defaults, alongside
 * string constants that name config entries. There are no accessors, parsing or checks here, so
 * whatever writes a field sets the value that every reader of that object sees. DefaultDtnSettings
 * extends this class to share one instance. Each new object starts with empty lists and maps,
 * except that the instance initializer puts two entries into cdnHostReplaceMap.
 */
package app.transport.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DtnSettings {
	/**
	 * When matching entry names, only the string values count, and several constants below share
	 * one value.
	 */
	public static final String DTN_TLSV1_3_0RTT = "dtn_tlsv1_3_0rtt";
	public static final String H5_INTERVAL_ACT = "h5_interval_act";
	public static final String CHANNEL_SELECT = "channel_select";
	public static final String DTN_MORE_MAIN_IP = "dtn_more_main_ip";
	public static final String DTN_NO_BODY_FIX = "dtn_no_body_fix";
	public static final String ENABLE_REQ_WAIT_Q = "enable_req_wait_q";
	/**
	 * Its value is ccdn_ppush_close, which does not follow the constant's name.
	 */
	public static final String DTN_CCDN_CLOSE = "ccdn_ppush_close";
	public static final String DTN_SOS = "dtn_sos";
	public static final String DTN_DISABLE_QUIC_RECORD = "dtn_disable_quic_record";
	public static final String DTN_LDNS_FILTER = "dtn_ldns_filter";
	public static final String DTN_MULTI_HEAD_FIX = "dtn_multi_head_fix";
	public static final String ENABLE_NET_INFO = "enable_net_info";
	public static final String KEY_RES_TYPE = "key_res_type";
	public static final String MDN_CONVERGE = "mdn_converge";
	public static final String ADKL = "adkl";
	public static final String KEY_RES_TYPE_BHL = "key_res_type_bhl";
	public static final String DTN_ENABLE_RANGE = "dtn_enable_range";
	public static final String SAVE_TICKET = "save_ticket";
	public static final String RESPONSE_TIMEOUT_FOR_UPLOAD = "response_timeout_for_upload";
	public static final String STAY_CONNECTIONS = "stay_connections";
	public static final String DTN_CLEAN_IPV6 = "dtn_clean_ipv6";
	public static final String SESSION_ALIVE_TIME = "session_alive_time";
	public static final String DOWN_TO_DTN = "down_to_dtn";
	public static final String HAPPID_KEY = "happid";
	public static final String HTTP2_KEY = "http2";
	public static final String H5_BOOT_INTERVAL = "h5_boot_interval";
	public static final String H1_KEY = "h1";
	public static final String COUNT_RESP_FAIL = "count_resp_fail";
	public static final String DTN_ENABLE_TLSV1_3 = "dtn_enable_tlsv1_3";
	public static final String APPID_KEY = "appid";
	public static final String CDN_FUSION_DETECT_SW = "cdn_fusion_detect_sw";
	public static final String DTN_DM_CONVERGE = "dtn_dm_converge";
	public static final String DTN_CDNCONVERGE = "dtn_cdnconverge";
	public static final String DG_KEY = "dg";
	public static final String REFACTOR_SWITCH = "refactor_switch";
	public static final String DTN_ENABLE_GM_CA = "dtn_enable_gm_ca";
	public static final String DTN_GM_HOST_LIST = "dtn_gm_host_list";
	public static final String RAISE_THREAD_PRIORITY = "raise_thread_priority";
	public static final String SYSTEM_CERT_VERIFY = "system_cert_verify";
	public static final String H5_USE_DTN = "h5_use_dtn";
    public static final String CLOSE_BIZ_DTN_H2 = "close_biz_dtn_h2";
    public static final String START_TIMEOUT = "start_timeout";
    public static final String REQ_EXC_MAX_COUNT = "req_exc_max_count";
    public static final String MAX_ERR_COUNT = "max_err_count";
    public static final String REQ_RETRY_TIME = "req_retry_time";
    public static final String RENDER_ALIVE_TIME = "render_alive_time";
    public static final String TARGET_HOST_KEY = "target_host";
    public static final String JS_ALLOW = "js_allow";
    public static final String RET_SSL_ERROR = "ret_ssl_error";
    public static final String GROUP_KEY = "group";
    public static final String CDN_FUSION_DETECT_TIMES = "cdn_fusion_detect_times";
    public static final String CDN_FUSION_DETECT_TTD = "cdn_fusion_detect_ttd";
	public static final String LOG_KEY = "log";
	/**
	 * The value host is shared with DOWNLOAD_HOST_KEY, BLACKLIST_HOST_KEY, H5_HOST_KEY and
	 * HOST_KEY, so code comparing strings cannot tell these constants apart.
	 */
	public static final String LOG_HOST_KEY = "host";
	/**
	 * biz is likewise shared with DOWNLOAD_BIZ_KEY, H5_BIZ_KEY and BIZ_KEY.
	 */
	public static final String LOG_BIZ_KEY = "biz";
	/**
	 * Same string as BLACK_BIZS_KEY.
	 */
	public static final String LOG_BLACK_BIZS_KEY = "blackbizs";
	public static final String PROTOCOL_KEY = "protocol";
	public static final String DOWNLOAD_KEY = "download";
	/**
	 * mode is also the value of H5_MODE_KEY and MODE_KEY.
	 */
	public static final String DOWNLOAD_MODE_KEY = "mode";
	public static final String DOWNLOAD_HOST_KEY = "host";
	/**
	 * path_prefix and path_suffix repeat in the BLACKLIST_, H5_ and unprefixed PATH_ constants.
	 */
	public static final String DOWNLOAD_PATH_PREFIX_KEY = "path_prefix";
	public static final String DOWNLOAD_PATH_SUFFIX_KEY = "path_suffix";
	public static final String DOWNLOAD_BIZ_KEY = "biz";
	public static final String THIRD_KEY = "third";
	public static final String SHADOW_KEY = "shadow";
	/**
	 * Same string as CONVERGE_SWITCH_KEY.
	 */
	public static final String SWITCH_KEY = "switch";
	public static final String BLACKLIST_KEY = "blacklist";
	public static final String BLACKLIST_HOST_KEY = "host";
	public static final String BLACKLIST_PATH_PREFIX_KEY = "path_prefix";
	public static final String BLACKLIST_PATH_SUFFIX_KEY = "path_suffix";
	public static final String DOWNGRADE_KEY = "downgrade";
	public static final String CCDN_KEY = "ccdn";
	/**
	 * Same string as CONVERGE_HOSTS_KEY; HOSTS_0RTT is a separate entry.
	 */
	public static final String HOSTS_KEY = "hosts";
	public static final String HOSTS_0RTT = "hosts_0rtt";
	public static final String QUIC_KEY = "quic";
    public static final String QUIC_SUPPORT = "quic_support";
    public static final String QUIC_SWITCH = "quic_switch";
    public static final String QUIC_ONLY = "quic_only";
    public static final String QUIC_0_RTT_ENABLE = "quic_0_rtt_enable";
    public static final String PRECONNECTION = "preconnection";
    public static final String DV_KEY = "dv";
    public static final String H2_SUPPORT = "h2_support";
	public static final String CHECK_THREAD_IDLE = "check_thread_idle";
	public static final String DTN_USE_NET_SOURCE = "dtn_use_net_source";
	public static final String DTN_GWFORCEHTTPS = "dtn_gwforcehttps";
	public static final String DTN_DUMP = "dtn_dump";
	public static final String FAST_CLEAN_THREAD = "fast_clean_thread";
	public static final String DTN_SWITCH = "dtn_switch";
	public static final String TIMES_PER_HOUR = "times_per_hour";
	public static final String D_QUIC_UDP_GRO = "d_quic_udp_gro";
	public static final String DTN_IGNORE_UNKNOWN_SSID = "dtn_ignore_unknown_ssid";
	public static final String PERF_NOT_SAMPLING2 = "perf_not_sampling2";
	public static final String BLACK_HOST_KEY = "black_host";
	public static final String CHECK_CDN_DOWN_STATUS = "check_cdn_down_status";
	/**
	 * Its value h12 is also the initial defaultProtocolName.
	 */
	public static final String H12_KEY = "h12";
	public static final String PRECONNECTION_WHEN_INIT = "preconnection_when_init";
    public static final String H5_APPID_GROUP = "h5_appid_group";
	public static final String H5_BLACK_LIST = "h5_black_list";
    public static final String H123_KEY = "h123";
    /**
     * Equal to NO_VALUE; both are -1, the number that maxCacheSize and responseTimeoutForUpload
     * start with.
     */
    public static final int INVALID_VALUE = -1;
    public static final String H5_KEY = "h5";
    public static final String H5_MODE_KEY = "mode";
    public static final String H5_HOST_KEY = "host";
    public static final String H5_PATH_PREFIX_KEY = "path_prefix";
    public static final String H5_PATH_SUFFIX_KEY = "path_suffix";
    public static final String H5_BIZ_KEY = "biz";
	public static final String CDN_FUSION_DETECT = "cdn_fusion_detect";
	public static final String DTN_REPORT_LINK_PERF_LOG = "dtn_report_link_perf_log";
	public static final String BLACK_BIZS_KEY = "blackbizs";
	public static final String BIZ_KEY = "biz";
	public static final String HOST_KEY = "host";
	public static final String NETCHANGE_OPTIM = "netchange_optim";
	public static final String MODE_KEY = "mode";
	public static final String METHOD_KEY = "method";
	public static final String PATH_PREFIX_KEY = "path_prefix";
	public static final String PATH_SUFFIX_KEY = "path_suffix";
	public static final String TRAN_URL = "tran_url";
	public static final String CONVERGE_SWITCH_KEY = "switch";
	public static final String CONVERGE_HOSTS_KEY = "hosts";
	public static final String NB_NW_CHECK = "nb_nw_check";
	public static final int NO_VALUE = -1;
	public static final String PRINT_INFO_LOG = "print_info_log";
    public static final String NB_EV_SWITCH = "nb_ev_switch";
	/**
	 * The integers 0, 1 and 2 under names; no field in this class is initialized from them.
	 */
	public static final int TYPE_ZERO = 0;
	public static final int TYPE_ONE = 1;
	public static final int TYPE_TWO = 2;
	/**
	 * A constant copy of the 7000 ms that defaultTimeoutMs starts at; changing defaultTimeoutMs on
	 * an object does not change this constant.
	 */
	public static final int DEFAULT_TIMEOUT_MS = 7000;
	public int defaultTimeoutMs = 7 * 1000;
	/**
	 * Stored as the string 0 rather than a number, as defaultSwitchValue is.
	 */
	public String defaultAppStatus = "0";
	public boolean dtnEnabled = false;
	public String defaultSwitchValue = "0";
	/**
	 * Every list field in this class starts as an empty ArrayList rather than null, so a fresh
	 * object can be iterated without a null check.
	 */
	public List<String> allowedHosts = new ArrayList<String>();
	public List<String> blockedHosts = new ArrayList<String>();
	public List<String> preferredHosts = new ArrayList<String>();
    public boolean useHttp2 = false;
    public boolean useHttps = false;
    public List<String> quicHosts = new ArrayList<String>();
	public List<String> trustedHostList = new ArrayList<String>();
	public List<String> blockedBizList = new ArrayList<String>();
	/**
	 * Like every String-to-Boolean map here, this map starts empty; get on an absent key returns
	 * null, and unboxing that null into a boolean throws NullPointerException.
	 */
	public Map<String, Boolean> hostSwitchMap = new HashMap<String, Boolean>();
	/**
	 * Starts at 0, and nothing in this class updates it.
	 */
	public long lastUpdateTime = 0;
	public Map<String, String> cdnHostReplaceMap = new HashMap<String, String>();
	{
		// Each seeded entry maps a host name to the same name with q prepended to its first label;
		// because the map is public and mutable, other code can overwrite or remove these entries.
		cdnHostReplaceMap.put("mdn.alipayobjects.com", "qmdn.alipayobjects.com");
		cdnHostReplaceMap.put("gw.alipayobjects.com", "qgw.alipayobjects.com");
	}

	public Map<String, Boolean> pathPrefixSwitchMap = new HashMap<String, Boolean>();

	public Map<String, Boolean> hostFilterMap = new HashMap<String, Boolean>();

	public Map<String, Boolean> bizSwitchMap = new HashMap<String, Boolean>();

	public Map<String, Boolean> downgradeMap = new HashMap<String, Boolean>();

	public List<String> trustedIpList = new ArrayList<String>();

	public Map<String, Boolean> clientSwitchMap = new HashMap<String, Boolean>();

	public Map<String, Boolean> h2SwitchMap = new HashMap<String, Boolean>();

	public Map<String, Boolean> quicSwitchMap = new HashMap<String, Boolean>();

	public Map<String, Boolean> tlsSwitchMap = new HashMap<String, Boolean>();

    public Map<String, Boolean> gmCaSwitchMap = new HashMap<String, Boolean>();

	public Map<String, Boolean> ipv6SwitchMap = new HashMap<String, Boolean>();
	public Map<String, Boolean> convergeSwitchMap = new HashMap<String, Boolean>();
	public Map<String, Boolean> dtnSwitchMap = new HashMap<String, Boolean>();
    public Map<String, Boolean> ldnsFilterMap = new HashMap<String, Boolean>();
	public Map<String, Boolean> rangeSwitchMap = new HashMap<String, Boolean>();

    public Map<String, Boolean> ssidFilterMap = new HashMap<String, Boolean>();
	public Map<String, Boolean> prefetchSwitchMap = new HashMap<String, Boolean>();
	public Map<String, Boolean> uploadSwitchMap = new HashMap<String, Boolean>();
	public Map<String, Boolean> reportSwitchMap = new HashMap<String, Boolean>();
    public Map<String, Boolean> gwHttpsSwitchMap = new HashMap<String, Boolean>();
    public Map<String, Boolean> cdnConvergeSwitchMap = new HashMap<String, Boolean>();
    /**
     * Holds the same string as H12_KEY; it is a plain String, so any value can be stored.
     */
    public String defaultProtocolName = "h12";
	public Map<String, Boolean> timeoutSwitchMap = new HashMap<String, Boolean>();
	public Map<String, Boolean> sessionSwitchMap = new HashMap<String, Boolean>();
    /**
     * The String-to-String maps (this one, cdnHostReplaceMap, bizRewriteMap and h5AppIdGroupMap)
     * return null for absent keys, with no unboxing involved.
     */
    public Map<String, String> hostRewriteMap = new HashMap<String, String>();

	public List<String> sessionAliveList = new ArrayList<String>();

	public List<String> enabledBizList = new ArrayList<String>();

	public Map<String, String> bizRewriteMap = new HashMap<String, String>();

	public Map<String, String> h5AppIdGroupMap = new HashMap<String, String>();

	public List<String> shadowHostList = new ArrayList<String>();
	public List<String> stayConnectionHosts = new ArrayList<String>();
	public List<String> renderAliveList = new ArrayList<String>();
	public List<String> zeroRttHosts = new ArrayList<String>();

    /**
     * A single comma-separated string holding two names, not a list; readers must split it on
     * commas themselves.
     */
    public String cdnDomainList = "alipay,alicdn";

    public boolean enableFastClean = false;
    public boolean enableThreadIdleCheck = true;
    public boolean enableCdnDownCheck = true;

    public boolean enableRaisePriority = false;

    public boolean enableNetCheck = false;


	/**
	 * Connection reuse, session resume, DNS cache and retry all start enabled.
	 */
	public boolean enableConnectionReuse = true;
	public boolean enableSessionResume = true;
	public boolean enableDnsCache = true;
	public boolean enableRetry = true;
	/**
	 * Starts at -1, as responseTimeoutForUpload does, while the other counters in this block start
	 * at 0.
	 */
	public int maxCacheSize = -1;
	public int retryCountLimit = 0;
	public int errorCountLimit = 0;
	public int timesPerHour = 0;
	public int maxErrCount = 0;
	public int responseTimeoutForUpload = -1;
	public int reqExcMaxCount = 0;

	/**
	 * The flags in this block start false, except useNetSource, moreMainIp, tls13Enabled,
	 * rangeEnabled, dmConverge, closeBizH2 and cdnFusionDetect, which start true.
	 */
	public boolean shadowEnabled = false;
	public boolean saveTicket = false;
	public boolean jsAllowed = false;
	public boolean perfNotSampling = false;
	public boolean preconnectWhenInit = false;
	public boolean printInfoLog = false;
	public boolean useNetSource = true;
	public boolean moreMainIp = true;
	public boolean cleanIpv6 = false;
	public boolean ldnsFilter = false;
	public boolean tls13Enabled = true;
	public boolean tls13ZeroRtt = false;
	public boolean disableQuicRecord = false;
	public boolean rangeEnabled = true;
	public boolean ignoreUnknownSsid = false;
	public boolean reportLinkPerfLog = false;
	public boolean systemCertVerify = false;
	public boolean gmCaEnabled = false;
	public boolean stayConnections = false;
	public boolean netChangeOptim = false;
	public boolean netInfoEnabled = false;
	public boolean reqWaitQueueEnabled = false;
	public boolean dmConverge = true;
	public boolean gwForceHttps = false;
	public boolean cdnConverge = false;
	public boolean adklEnabled = false;
	public boolean mdnConverge = false;
	public boolean noBodyFix = false;
	public boolean multiHeadFix = false;
	public boolean closeBizH2 = true;
	public boolean retSslError = false;
	public boolean refactorEnabled = false;
	public boolean cdnFusionDetect = true;
	public boolean downToDtn = false;
	public boolean nbEvEnabled = false;
	public boolean dumpEnabled = false;

	/**
	 * These strings start empty, never null, so string methods can be called on a fresh object
	 * without throwing. gmHosts is one string and is kept apart from the gmHostList list further
	 * down; nothing here keeps the two in step.
	 */
	public String gmHosts = "";
	public String dgValue = "";
	public String dvValue = "";
	public String appId = "";
	public String happId = "";
	public String keyResType = "";
	public String keyResTypeBhl = "";

    public List<String> h5BlackList = new ArrayList<String>();

	public boolean enableHttpDowngradeCheck = true;
	public String transUrl = "";
	/**
	 * Starts at 3, unlike retryCountLimit and reqExcMaxCount above, which start at 0.
	 */
	public int maxRetryTimes = 3;
	public boolean enableUploadRetry = true;

	public boolean enableH5Dtn = false;

	public List<String> h5AppIdList = new ArrayList<String>();
	public List<String> h5BlackHostList = new ArrayList<String>();

	public List<String> cdnFusionDetectHosts = new ArrayList<String>();
	public List<String> downToDtnHosts = new ArrayList<String>();
	// Third-party and log lists, the "group" value and the "preconnection" and downgrade switches of the DTN
	// config, which no other field holds.
	public List<String> gmHostList = new ArrayList<String>();
	public List<String> reqRetryHostList = new ArrayList<String>();
	public List<String> stayConnectionList = new ArrayList<String>();
	public List<String> netChangeList = new ArrayList<String>();
	public List<String> thirdHosts = new ArrayList<String>();
	public List<String> convergeHostList = new ArrayList<String>();
	/**
	 * A single host string that starts empty, unlike the convergeHostList just above it.
	 */
	public String mdnConvergeHost = "";
	public boolean enableDtnUpload = false;
	public boolean enableHostFix = false;
}
