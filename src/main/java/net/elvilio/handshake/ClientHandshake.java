/*
 * Client side of a handshake: adds a resource descriptor to the shared field and body storage; it
 * starts at "*" and setResourceDescriptor rejects null with IllegalArgumentException.
 */
package net.elvilio.handshake;

import com.alipay.android.phone.mobilesdk.socketcraft.handshake.ClientHandshakeBuilder;

public class ClientHandshake extends  HandshakeBase implements ClientHandshakeBuilder{
	public String resourceDescriptor;

	public ClientHandshake() {
		this.resourceDescriptor = "*";
	}

	public String getResourceDescriptor() {
		return this.resourceDescriptor;
	}

	public void setResourceDescriptor(String resourceDescriptor) {
		if(resourceDescriptor == null) {
			throw new IllegalArgumentException("http resource descriptor must not be null");
		} else {
			this.resourceDescriptor = resourceDescriptor;
		}
	}
}
