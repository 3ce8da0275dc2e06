package rpcbase;

/**
 * Sends a sync message (opcode and payload) over RPC and returns the reply payload, or null.
 */
public abstract class BaseSyncRpcManager {
    public abstract byte[] sendSyncMsgInRpc(int opCode, byte[] data);
}
