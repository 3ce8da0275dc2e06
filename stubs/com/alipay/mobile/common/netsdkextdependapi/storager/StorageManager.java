// Stand-in for the mPaaS netsdkextdepend API: the key/value storage service.
package com.alipay.mobile.common.netsdkextdependapi.storager;

import java.io.Serializable;

public interface StorageManager {
    Serializable getSerializable(String key);
    boolean saveSerializable(String key, Serializable value, long expTime);
    boolean remove(String key);
}
