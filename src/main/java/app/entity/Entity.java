/*
 * Holds a value with an owner and a label; a null owner is stored as "-", which opens the entity
 * to any caller of authenticate.
 */
package app.entity;

import com.alipay.mobile.common.logging.api.LoggerFactory;

public class Entity<T> {
	public String owner;
	public String label;
	public T value;

	public Entity(String p_owner, String p_label, T value) {
		if(p_owner == null) {
			this.owner = "-";
		} else {
			this.owner = p_owner;
		}

		this.label = p_label;
		this.value = value;
	}

	/**
	 * For any other owner only an exact, case-sensitive match passes: owner "bob" rejects "Bob"
	 * and rejects null.
	 */
	public boolean authenticate(String username) {
		if(this.owner.equalsIgnoreCase("-")) {
			return true;
		} else if(username == null) {
			LoggerFactory.getTraceLogger().warn("Entity", "authenticate: owner is null");
			return false;
		} else if(username.equals(this.owner)) {
			return true;
		} else {
			return false;
		}
	}

	public String getLabel() {
		return this.label;
	}

	public String getOwner() {
		return this.owner;
	}

	public T getValue() {
		return this.value;
	}

	public String toString() {
		return String.format("value: %s", this.value.toString());
	}
}
