package app.gm;

/**
 * Fields stay null unless a callback fills them.
 */
public class StdCertInfo {
	public String certificate;
	public String privateKey;
	public String password;
}
