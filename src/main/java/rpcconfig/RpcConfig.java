package rpcconfig;

/**
 * The settings of an RPC caller that the extension envelope needs: whether its bodies are JSON (else protobuf).
 */
public interface RpcConfig {
    boolean isJsonContentType();
}
