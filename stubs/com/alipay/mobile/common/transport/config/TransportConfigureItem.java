// Stand-in for the mPaaS transport core's config keys (TransportConfigureItem): each key has its config name and
// its default value (none: an unset key reads as empty).
package com.alipay.mobile.common.transport.config;

public enum TransportConfigureItem {
    ALLOW_IPv6_IN_VPN,
    ALLOW_ONE_V6ADDRESS,
    APP_SEC,
    BGRPC_GO_SPDY_GRAY,
    BIND_CELLULAR_DELAYED_REGISTER,
    BIND_CELLULAR_HOSTS,
    BIND_CELLULAR_SWITCH,
    CDN_IPV6_URL_LIST,
    CDN_USE_IPV6,
    CELLULAR_TOAST_SWITCH,
    COMMON_CDN_USE_IPV6,
    ENABLE_GM_HOST_LIST,
    FORCE_RESET_COOKIE,
    FULL_LINK_LIST,
    GO_SPDY_APIS,
    HC_SHORT_V6_CONN_TIMEOUT,
    HIGH_AVAIL_GRAY_SWITCH,
    IPC_ERROR_ALL_RPC_GO_SPDY,
    IPC_ERROR_GO_SPDY,
    MAINLINK_ALLOW_IPV6,
    RALLEREL_SWITCH,
    RPC_EXT_BLACK_LIST,
    RPC_EXT_LEN_LIMIT,
    RPC_PROTOL_UPGRADE,
    SET_COOKIE_KEY_USE_DOMAIN_SWITCH,
    STN_ENABLE_GM_CA_SWITCH,
    RPC_ATTR_SWITCH,
    RPC_SELF_ENCRYPT,
    RPC_SELF_ENCRYPT_GLOBAL,
    RPC_SELF_ENCRYPT_KEY,
    SELF_ENCRYPT_GW_LIST,
    SPDY_LONG_LINK_SWITCH,
    USE_IPV6,
    VENDOR_NET_CAPABILITY_SWITCH,
    WIFI_INFO_DISABLED;

    public String getConfigName() { return name().toLowerCase(java.util.Locale.ROOT); }

    public String getDefaultValue() { return null; }
}
