/*
 * Server side of a handshake: adds a status code and message to the shared field storage; until
 * set, the status is 0 and the message null.
 */
package net.elvilio.handshake;

import com.alipay.android.phone.mobilesdk.socketcraft.handshake.ServerHandshakeBuilder;

public class ServerHandshake extends HandshakeBase implements ServerHandshakeBuilder{
	public short httpStatus;
	public String httpStatusMessage;

	public short getHttpStatus() {
		return this.httpStatus;
	}

	public String getHttpStatusMessage() {
		return this.httpStatusMessage;
	}

	public void setHttpStatus(short status) {
		this.httpStatus = status;
	}

	public void setHttpStatusMessage(String message) {
		this.httpStatusMessage = message;
	}
}
