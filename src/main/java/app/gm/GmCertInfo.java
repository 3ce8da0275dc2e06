/*
 * Holds GM client certificate material as plain strings, including alias and root certificate.
 */
package app.gm;

public class GmCertInfo {
	public String certificate;
	public String alias;
	public String privateKey;
	public String password;
	public String rootCertificate;
}
