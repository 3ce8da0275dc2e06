// Stand-in for the mPaaS socketcraft (WebSocket) handshake holder interface: header fields and body.
package com.alipay.android.phone.mobilesdk.socketcraft.handshake;

import java.util.Iterator;

public interface HandshakeBuilder {
    byte[] getContent();

    String getFieldValue(String name);

    boolean hasFieldValue(String name);

    Iterator<String> iterateHttpFields();

    void put(String name, String value);

    void setContent(byte[] content);
}
