// Stand-in for the mPaaS socketcraft client handshake interface: the request's resource descriptor.
package com.alipay.android.phone.mobilesdk.socketcraft.handshake;

public interface ClientHandshakeBuilder extends HandshakeBuilder {
    String getResourceDescriptor();

    void setResourceDescriptor(String resourceDescriptor);
}
