/*
 * Init parameter for the RPC component, looked up under PARAM_NAME, carrying the appSecret that
 * RpcInitService reads at startup; create returns an instance with appSecret unset.
 */
package rpc;

import com.mpaas.core.ComponentInitParam;

/**
 * rpc 默认实现组件初始化参数
 *
 */
public class RpcInitParam extends ComponentInitParam {

    public static final String PARAM_NAME = "com.mpaas.android.RPC";

    @Override
    public String getName() {
        return PARAM_NAME;
    }

    public static RpcInitParam create() {
        return new RpcInitParam();
    }

    public String appSecret;

    public String getAppSecret() {
        return appSecret;
    }

    /**
     * appSecret 接口安全调用证书
     */
    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }
}
