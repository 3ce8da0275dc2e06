/*
 * Plain holder for one host's address, scheme and cellular-binding flag, kept per host by
 * ComplexConnectManager.
 */
package app.connect;

public class ConnectInfo {
	public String address;
	public String scheme;
	public String host;
	public boolean allowCellular; //bind cellular net

	
	public ConnectInfo(String host, boolean allowCellular, String address, String scheme) {
		this.host = host;
		this.allowCellular = allowCellular;
		this.address = address;
		this.scheme = scheme;
	}
	
}
