package rpc;

import com.alipay.mobile.framework.service.ext.ExternalService;

/**
 * Base class of the RPC component's external services.
 */
public abstract class RpcBaseService extends ExternalService { }
