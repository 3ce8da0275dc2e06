package rpc;

/**
 * The response of a call: its data, once read. The same response that transport.RpcResponse names.
 */
public class RpcResponse extends transport.RpcResponse {
}
