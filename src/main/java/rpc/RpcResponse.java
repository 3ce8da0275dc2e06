package rpc;

/**
 * The response of a call: its data, once read. The same response as transport.RpcResponse, so a worker's answer
 * is also what a Transport hands back.
 */
public class RpcResponse extends transport.RpcResponse {
}
