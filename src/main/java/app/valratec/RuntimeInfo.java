/*
 * Carries the user, product, version, channel and extra values sent with a resource request, plus
 * a client position, an enabled flag and a status. Values come either from explicit arguments or
 * from a LogContext. Setters let callers patch fields afterwards, as ToolsRequestTask does for the
 * user id.
 */
package app.valratec;

import com.alipay.mobile.common.logging.api.LogContext;

/**
 * 运行时参数
 */
public class RuntimeInfo {
    /**
     * 支付宝登录用户id
     */
    private String userId = null;
    /**
     * 产品id
     */
    private String productId = null;
    /**
     * 产品版本号
     */
    private String productVersion = null;
    private String channelId = null;
    /**
     * enabled and status are set only by the longer constructors or the setters; otherwise they
     * stay false and 0.
     */
    private boolean enabled;
    private int status;
    /**
     * 扩展域
     */
    private String extraInfo = null;

    /**
     * Stays null unless a longer constructor or the setter supplies it. The LogContext constructor
     * does not fill it.
     */
    private String clientPosition;

    /**
     * Leaves clientPosition null, enabled false and status 0. The longer constructors chain here
     * and then fill those fields.
     */
    public RuntimeInfo(String userId, String productId, String productVersion, String channelId, String extraInfo) {
        super();
        this.userId = userId;
        this.productId = productId;
        this.productVersion = productVersion;
        this.channelId = channelId;
        this.extraInfo = extraInfo;
    }

    /**
     * Copies four values from the log context once, at construction, so later changes to the
     * context are not reflected. extraInfo is set to null and the other fields keep their
     * defaults.
     */
    public RuntimeInfo(LogContext logContext){
        this.userId = logContext.getUserId();
        this.productId = logContext.getProductId();
        this.productVersion = logContext.getProductVersion();
        this.channelId = logContext.getChannelId();
        this.extraInfo = null;
    }

    public RuntimeInfo(String userId, String productId, String productVersion, String clientPosition, String channelId, String extraInfo, boolean enabled, int status) {
        this(userId, productId, productVersion, channelId, extraInfo);
        this.clientPosition = clientPosition;
        this.enabled = enabled;
        this.status = status;
    }

    /**
     * Same as the eight-argument form, but status stays at 0.
     */
    public RuntimeInfo(String userId, String productId, String productVersion, String clientPosition, String channelId, String extraInfo, boolean enabled) {
        this(userId, productId, productVersion, channelId, extraInfo);
        this.clientPosition = clientPosition;
        this.enabled = enabled;
    }

    public String getChannelId() {
        return channelId;
    }

    public int getStatus() {
        return status;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductVersion() {
        return productVersion;
    }

    public String getClientPosition() {
        return clientPosition;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setProductVersion(String productVersion) {
        this.productVersion = productVersion;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setClientPosition(String clientPosition) {
        this.clientPosition = clientPosition;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Only the five request values are printed; clientPosition, enabled and status are left out.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("RuntimeInfo{");
        sb.append("mUserId='").append(userId).append('\'');
        sb.append(", mProductId='").append(productId).append('\'');
        sb.append(", mProductVersion='").append(productVersion).append('\'');
        sb.append(", mChannelId='").append(channelId).append('\'');
        sb.append(", mExtraInfo='").append(extraInfo).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
