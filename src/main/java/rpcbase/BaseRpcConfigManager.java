package rpcbase;

/**
 * Sets a value of the RPC gateway environment for an API key.
 */
public abstract class BaseRpcConfigManager {
    public abstract void setRpcMgwEnvConfig(String apiKey, Object newValue);
}
