/*
 * Stores handshake header fields and an optional body. Field names compare without case, so
 * put("Host", ...) and getFieldValue("host") reach the same entry, and a later put replaces the
 * earlier one.
 */
package net.elvilio.handshake;

import com.alipay.android.phone.mobilesdk.socketcraft.handshake.HandshakeBuilder;

import java.util.Collections;
import java.util.Iterator;
import java.util.TreeMap;

public class HandshakeBase implements HandshakeBuilder{
	public byte[] content;

	public TreeMap<String, String> httpFields = new TreeMap(String.CASE_INSENSITIVE_ORDER);
	
	public byte[] getContent() {
		return this.content;
	}

	/**
	 * An absent field reads as ""; hasFieldValue tells it apart from a field set to "".
	 */
	public String getFieldValue(String name) {
		String s = (String)this.httpFields.get(name);
		return s == null?"":s;
	}

	public boolean hasFieldValue(String name) {
		return this.httpFields.containsKey(name);
	}

	public Iterator<String> iterateHttpFields() {
		return Collections.unmodifiableSet(this.httpFields.keySet()).iterator();
	}

	public void put(String name, String value) {
		this.httpFields.put(name, value);
	}

	public void setContent(byte[] content) {
		this.content = content;
	}
}
