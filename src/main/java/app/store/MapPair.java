/*
 * A mutable holder for two string-to-string maps, both null until set through the public fields or
 * the setters; the getters return the stored references.
 */
package app.store;

import java.util.Map;

public class MapPair {
	public Map<String, String> first;
	public Map<String, String> second;
	
	public MapPair() {
		super();
		this.first = null;
		this.second = null;
	}

	public Map<String, String> getSecond() {
		return this.second;
	}

	public Map<String, String> getFirst() {
		return this.first;
	}

	public void setSecond(Map<String, String> second) {
		this.second = second;
	}

	public void setFirst(Map<String, String> first) {
		this.first = first;
	}
}
