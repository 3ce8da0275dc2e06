// Stand-in for the mPaaS socketcraft server handshake interface: the response status.
package com.alipay.android.phone.mobilesdk.socketcraft.handshake;

public interface ServerHandshakeBuilder extends HandshakeBuilder {
    short getHttpStatus();

    String getHttpStatusMessage();

    void setHttpStatus(short status);

    void setHttpStatusMessage(String message);
}
