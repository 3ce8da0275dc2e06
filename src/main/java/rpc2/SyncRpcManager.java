/*
 * Sends a sync message payload over an mPaaS RPC proxy and returns the response bytes. The opCode
 * is stored in a GlobalMessageRpcRequestPB alongside the payload, and it also selects which
 * GlobalMessageRpcService method is called. The method returns null for empty input, an unknown
 * opCode, a null or unsuccessful response, or any thrown exception. Callers therefore see null
 * with no reason attached.
 */
package rpc2;

import com.alipay.mobile.common.netsdkextdepend.rpc.GlobalMessageRpcRequestPB;
import com.alipay.mobile.common.netsdkextdepend.rpc.GlobalMessageRpcResponsePB;
import com.alipay.mobile.common.netsdkextdepend.rpc.GlobalMessageRpcService;
import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.framework.service.common.impl.MpaasRpcServiceImpl;

import okio.ByteString;

import env.AppContextHolder;
import logging2.LogUtil2;
import rpcbase.BaseSyncRpcManager;

@MpaasClassInfo(BundleName = "android-phone-mobilesdk-netsdkextdepend", ExportJarName = "unknown", Level = "product", Product = ":android-phone-mobilesdk-netsdkextdepend")
public class SyncRpcManager extends BaseSyncRpcManager {
    private static final String TAG = "DefaultSyncRpcManager";

    @Override
    public byte[] sendSyncMsgInRpc(int opCode, byte[] data) {
        byte[] result = null;
        // An empty array counts as missing: length 0 returns null before any proxy or request is
        // built.
        if (data == null || data.length == 0) {
            LogUtil2.warn(TAG, "sendSyncMsgInRpc opCode=" + opCode + ", data is null");
            return result;
        }
        LogUtil2.info(TAG, "sendSyncMsgInRpc opCode=" + opCode + ", data=" + data.length);
        try {
            // A new MpaasRpcServiceImpl and proxy are created on every call, and nothing is kept
            // between calls.
            GlobalMessageRpcService globalMessageRpcService = new MpaasRpcServiceImpl(AppContextHolder.getContext())
                    .getRpcProxy(GlobalMessageRpcService.class);

            GlobalMessageRpcRequestPB requestPB = new GlobalMessageRpcRequestPB();
            requestPB.opCode = opCode;
            // ByteString.of copies the array, so later changes to data do not alter the request.
            requestPB.data = ByteString.of(data);

            GlobalMessageRpcResponsePB responsePB;
            // Only opCodes 4012, 6001 and 6006 reach the server. For example, opCode 6002 logs a
            // warning and returns null without any network call.
            switch (opCode) {
                case 4012:
                    responsePB = globalMessageRpcService.report4012(requestPB);
                    break;
                case 6001:
                    responsePB = globalMessageRpcService.getGlobalMessage(requestPB);
                    break;
                case 6006:
                    responsePB = globalMessageRpcService.ackGlobalMessage(requestPB);
                    break;
                default:
                    LogUtil2.warn(TAG, "sendSyncMsgInRpc no matching opCode found");
                    return result;
            }

            if (responsePB == null) {
                LogUtil2.warn(TAG, "sendSyncMsgInRpc response in null");
                return result;
            } else {
                LogUtil2.info(TAG, "sendSyncMsgInRpc: " + responsePB.toString());
            }

            // A response that reports success but carries null data still yields null, the same
            // result as a failure.
            if (responsePB.success && responsePB.data != null) {
                result = responsePB.data.toByteArray();
            }
            return result;
        } catch (Throwable e) {
            LogUtil2.error(TAG, "sendSyncMsgInRpc exception: ", e);
        }
        return result;
    }

}
