// Stand-in for the SecurityGuard SDK's static key store (see SecurityGuardManager): the app keys of the image.
package com.alibaba.wireless.security.open.staticdatastore;

import com.alibaba.wireless.security.open.SecException;

public interface IStaticDataStoreComponent {
    String getAppKeyByIndex(int index, String authCode) throws SecException;
}
