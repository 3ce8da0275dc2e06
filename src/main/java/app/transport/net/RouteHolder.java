/*
 * Mutable pair of a proxy host and a state byte, starting at null and -1.
 */
package app.transport.net;

import org.apache.http.HttpHost;

public class RouteHolder {
    public HttpHost proxy = null;
    public byte state = (byte) -1;
}
