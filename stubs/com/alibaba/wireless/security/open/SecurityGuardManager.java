// Stand-in for the SecurityGuard SDK (com.alibaba.wireless.security.open.SecurityGuardManager), a device security
// SDK that can't be had. It holds no security image: request signing, AVMP and the image's app keys are missing
// (SecException NO_IMAGE); static encryption with a given key and the device-bound dynamic encryption do real
// AES work.
package com.alibaba.wireless.security.open;

import android.content.Context;

import com.alibaba.wireless.security.open.avmp.IAVMPGenericComponent;
import com.alibaba.wireless.security.open.dynamicdataencrypt.IDynamicDataEncryptComponent;
import com.alibaba.wireless.security.open.securesignature.ISecureSignatureComponent;
import com.alibaba.wireless.security.open.staticdataencrypt.IStaticDataEncryptComponent;
import com.alibaba.wireless.security.open.staticdatastore.IStaticDataStoreComponent;

public final class SecurityGuardManager {
    /** Error code of an operation that needs the security image, which this stand-in lacks. */
    public static final int NO_IMAGE = 1201;

    private static SecurityGuardManager instance;

    private final Context context;

    private SecurityGuardManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized SecurityGuardManager getInstance(Context context) {
        if (instance == null && context != null) {
            instance = new SecurityGuardManager(context);
        }
        return instance;
    }

    public ISecureSignatureComponent getSecureSignatureComp() {
        return (param, authCode) -> {
            throw new SecException("no security image to sign with", NO_IMAGE);
        };
    }

    public IStaticDataStoreComponent getStaticDataStoreComp() {
        return (index, authCode) -> null;
    }

    public IStaticDataEncryptComponent getStaticDataEncryptComp() {
        return new StaticCipher();
    }

    public IDynamicDataEncryptComponent getDynamicDataEncryptComp() {
        return new DynamicCipher(context);
    }

    public Object getInterface(Class<?> type) throws SecException {
        if (type == IAVMPGenericComponent.class) {
            return (IAVMPGenericComponent) (authCode, name) -> {
                throw new SecException("no AVMP image " + name, NO_IMAGE);
            };
        }
        throw new SecException("no component " + type.getName(), NO_IMAGE);
    }
}
