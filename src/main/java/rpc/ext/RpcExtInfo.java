/*
 * Pairs an API name with extension values; buildExtBody uses the values only when this name equals
 * the request's operation type.
 */
package rpc.ext;

import java.util.Map;

public class RpcExtInfo {

    public String apiName;

    public Map<String, Object> extParams;

    public RpcExtInfo(String apiName, Map<String, Object> extParams) {
        this.apiName = apiName;
        this.extParams = extParams;
    }
    
    public Map<String, Object> getExtParams() {
        return extParams;
    }
    public String getApiName() {
        return apiName;
    }
}
