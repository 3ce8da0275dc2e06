/*
 * Wraps an RPC request body, together with per-API extension values, into an RpcExtensionBodyPB
 * envelope, and unwraps responses that arrive in that envelope. buildExtBody runs a chain of
 * checks and falls back to the untouched body on any failed check or error, reporting through
 * RpcExtResult whether wrapping happened. resolveResponse replaces the response data with the
 * envelope's content when the headers mark it as an extension response, and turns errors into
 * RpcException. The process-wide singleton also keeps a list of RpcExtCallback objects that
 * register and unregister maintain.
 */
package rpc.ext;

import android.text.TextUtils;

import app.device.DeviceInfoUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.alipay.mobile.common.rpc.RpcException;
import com.alipay.mobile.common.rpc.ext.RpcExtCallback;
import com.alipay.mobile.common.rpc.transport.c_2;
import com.alipay.mobile.common.transport.config.TransportConfigureItem;
import com.alipay.mobile.common.transport.http.HttpUrlHeader;
import com.alipay.mobile.common.transport.http.t_2;
import com.alipay.mobile.common.transport.utils.b0_2;
import com.alipay.mobile.common.transport.utils.d0_2;
import com.alipay.mobile.common.transport.utils.l1_2;
import com.alipay.mobile.common.transport.utils.ProtobufUtil;
import com.alipay.mobilegw.server.model.ContentTypePB;
import com.alipay.mobilegw.server.model.ExtensionPB;
import com.alipay.mobilegw.server.model.RpcExtensionBodyPB;
import com.squareup.wire.Message;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import network.CellularConfig;

import rpc.RpcResponse;

import app.transport.config.ConfigManager;

import okio.ByteString;

import rpcconfig.RpcConfig;

import limits.ExtLimits;

public class RpcExtInfoManager {
    
    public static String TAG = "RpcExtInfoManager";
    
    /**
     * Volatile so that the unlocked read in getInstance sees a fully built instance.
     */
    public static volatile RpcExtInfoManager instance;
    
    /**
     * Registration drops duplicates by equals; getCallbacks returns this same list.
     */
    public List<RpcExtCallback> callbacks = new ArrayList<RpcExtCallback>();
    
    public static RpcExtInfoManager getInstance() {
        // Double-checked locking: the lock is taken only while no instance exists yet.
        if (instance != null) {
            return instance;
        }
        
        synchronized (RpcExtInfoManager.class) {
            if (instance == null) {
                instance = new RpcExtInfoManager();
            }
        }
        
        return instance;
    }

    public RpcExtResult buildExtBody(byte[] body, c_2 oldRequest, String operationType, RpcConfig rpcConfig) {
        // Default result is not wrapped and carries the original body; every early return below
        // hands it back unchanged.
        RpcExtResult extResult = new RpcExtResult(false, body);
        try {
            if (!d0_2.P(l1_2.a())) {
                return extResult;
            }
            
            String upgradeConfig = ConfigManager.getInstance().getStringValue(
                    TransportConfigureItem.RPC_PROTOL_UPGRADE);
            // Wrapping continues only when d0_2.D accepts the device id together with the
            // RPC_PROTOL_UPGRADE config value.
            if (!d0_2.D(DeviceInfoUtil.getDeviceId2(), upgradeConfig)) {
                b0_2.b(TAG, "allowRpcExtInfo switch off");
                return extResult;
            }
            
            // Operation types matched by CellularConfig's blacklist check are always sent
            // unwrapped.
            if (CellularConfig.isInRpcExtBlackList(operationType)) {
                b0_2.b(TAG, "API= " + operationType + " in RPC Ext black list");
                return extResult;
            }

            RpcExtInfo rpcExtInfo = oldRequest.getRpcExtInfo();
            if (rpcExtInfo == null) {
                b0_2.j(TAG, "rpcExtInfo is null");
                return extResult;
            }
            
            String rpcExtAPI = rpcExtInfo.getApiName();
            // The extension values belong to one API; if the request's RpcExtInfo names a
            // different one, they are ignored.
            if (!TextUtils.equals(rpcExtAPI, operationType)) {
                b0_2.b(TAG, "API= " + operationType + ",rpcExtAPI= " + rpcExtAPI + ",ignore RpcExtInfo");
                return extResult;
            }
            
            Map<String, Object> extMap = rpcExtInfo.getExtParams();
            if (extMap != null && extMap.size() > 0) {
                b0_2.b(TAG, "getExtBody,extMap size= " + extMap.size() + ",operationType=" + operationType);
                RpcExtensionBodyPB extBodyPB = new RpcExtensionBodyPB();
                // The envelope records the body's format from rpcConfig, JSON or protobuf, next to
                // the raw body bytes.
                if(rpcConfig.isJsonContentType()) {
                    extBodyPB.contentType = ContentTypePB.JSON;
                } else {
                    extBodyPB.contentType = ContentTypePB.PB;
                }
                extBodyPB.content = ByteString.of(body);
                extBodyPB.extensions = new ArrayList<ExtensionPB>();
                Iterator<Map.Entry<String, Object>> iterator = extMap.entrySet().iterator();
                int totalLen = 0;
                while (iterator.hasNext()) {
                    Map.Entry<String, Object> entry = iterator.next();
                    String key = entry.getKey();
                    Object value = entry.getValue();
                    // Entries with an empty key or a null value are skipped and do not count
                    // toward totalLen.
                    if (!TextUtils.isEmpty(key) && value != null) {
                        String valueType = "";
                        byte[] valueByte = null;
                        // Message values go through ProtobufUtil.serialize, strings become UTF-8, and anything
                        // else becomes JSON text. With circular reference detection off, repeated
                        // objects are written in full rather than as $ref.
                        if (value instanceof Message) {
                            valueType="PB";
                            valueByte = ProtobufUtil.serialize(value);
                        }
                        else if (value instanceof String) {
                            valueType="String";
                            valueByte = ((String) value).getBytes("UTF-8");
                        }
                        else {
                            valueType="Other";
                            valueByte = JSON.toJSONString(value, SerializerFeature.DisableCircularReferenceDetect).getBytes("UTF-8");
                        }
                        b0_2.b(TAG, "key= " + key + ", value= " + value.toString() + ",valueType= "+ valueType);
                        ExtensionPB extensionPB = new ExtensionPB();
                        extensionPB.key = key;
                        extensionPB.value = ByteString.of(valueByte);
                        extBodyPB.extensions.add(extensionPB);
                        // Only value bytes are counted, not keys: values of 300 and 500 bytes give
                        // a totalLen of 800.
                        totalLen += valueByte.length;
                    }
                }
                
                int extLenLimit = ExtLimits.getExtLenLimit(operationType);
                if (totalLen > extLenLimit) {
                    b0_2.l(TAG, "getExtBody,value len=" +  totalLen + ",extLenLimit= " + extLenLimit );
                    // Over the per-API limit, the exception is caught below, so the request goes
                    // out with its original body instead of failing.
                    throw new IllegalArgumentException("getExtBody,value len= " + totalLen + ",over limit " + extLenLimit);
                }                                        
                // The total value length is recorded on the request as the aixSize param.
                oldRequest.addExtParam("aixSize", String.valueOf(totalLen));
                
                extResult.setSuccess(true); 
                extResult.setBody(ProtobufUtil.serialize(extBodyPB));
            } else {
                b0_2.b(TAG, "extMap is null");
            }
        } catch (Throwable e) {
            // Any error, including serialization errors and the size limit, restores the original
            // body and marks the result unsuccessful, so callers can send extResult.getBody()
            // either way.
            extResult.setSuccess(false);
            extResult.setBody(body);
            b0_2.e(TAG, "getExtBody ex= " + e.toString()); 
        }
        
        return extResult;
    }
    
    /**
     * Resolve Rpc response.
     */
    public RpcResponse resolveResponse(RpcResponse rpcResponse) {
        if (rpcResponse == null) {
            return rpcResponse;
        }
        
        // Same gate as buildExtBody: when it fails, responses pass through untouched.
        if (!d0_2.P(l1_2.a())) {
            return rpcResponse;
        }
        
        try {
            // The cast expects a t_2 response; any other type fails here and is reported as
            // RpcException below.
            HttpUrlHeader header = ((t_2) rpcResponse).j();
            //check content type
            String cType = header.getHead("Content-Type");
            // Exact, case-sensitive match, so a content type carrying extra parameters is not
            // unwrapped.
            if (!TextUtils.equals(cType, "application/rpc-ext")) {
                return rpcResponse;
            }
            String resultStatus = header.getHead("Result-Status");
            // A missing or non-numeric Result-Status throws here and ends in RpcException; only
            // statuses 1000 and 8001 are unwrapped, and others keep the raw data.
            int status = Integer.valueOf(resultStatus);
            if (status != 1000 && status != 8001) {
                return rpcResponse;
            }
            
            RpcExtensionBodyPB extBodyPB = (RpcExtensionBodyPB) ProtobufUtil.deserialize(RpcExtensionBodyPB.class, rpcResponse.getResData());
            // Only the envelope's content is kept; any extensions in the response are dropped.
            rpcResponse.setResData(extBodyPB.content.toByteArray());
            
            return rpcResponse;
        } catch (Throwable e) {
            b0_2.e(TAG, "getResolvedResponse ex= " + e);
            // Unlike buildExtBody, errors here are not swallowed: they surface as RpcException
            // with code 9.
            throw new RpcException(Integer.valueOf(9), "getResolvedResponse exception", e);
        }
    }
    
    public List<RpcExtCallback> getCallbacks() {
        return callbacks;
    }

    public void registerCallback(RpcExtCallback callback) {
        try {
            // contains uses equals, so registering an equal callback twice keeps a single entry.
            if (callback != null && !callbacks.contains(callback)) {
                callbacks.add(callback);
            }
        } catch (Throwable e) {
            b0_2.e(TAG, "registerRpcExtCallback ex=" + e.toString());
        }
    }

    public void unregisterCallback(RpcExtCallback callback) {
        try {
            if (callback != null) {
                // Removes at most one matching entry; an unregistered callback changes nothing.
                callbacks.remove(callback);
            }
        } catch (Throwable e) {
            b0_2.e(TAG, "unregisterRpcExtCallback ex=" + e.toString());
        }
    }
}
