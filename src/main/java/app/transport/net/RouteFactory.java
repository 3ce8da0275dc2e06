/*
 * Builds an HttpClient HttpRoute for a request from the request's connection parameters and the
 * client's scheme registry.
 */
package app.transport.net;

import java.net.InetAddress;

import com.alipay.mobile.common.transport.http.e_2;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.conn.params.ConnRouteParams;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.protocol.HttpContext;

public class RouteFactory {
    public static HttpRoute createRoute(e_2 httpClient, HttpHost httpHost, HttpRequest request, HttpContext httpContext) {
        if (request == null) {
            throw new IllegalStateException("Request must not be null.");
        } else if (httpHost == null) {
            throw new IllegalStateException("Target host must not be null.");
        } else {
            // The local address and proxy come from the request's params, and either may be null.
            InetAddress localAddress = ConnRouteParams.getLocalAddress(request.getParams());
            HttpHost proxy = ConnRouteParams.getDefaultProxy(request.getParams());
            // The route is secure when the target scheme is layered, as https is. An unregistered
            // scheme name makes getScheme throw.
            boolean isSecure = httpClient.getConnectionManager().getSchemeRegistry().getScheme(httpHost.getSchemeName()).isLayered();
            HttpRoute route;
            // A null proxy gives a direct route; otherwise the route goes through the proxy.
            if (proxy == null) {
                route = new HttpRoute(httpHost, localAddress, isSecure);
            } else {
                route = new HttpRoute(httpHost, localAddress, proxy, isSecure);
            }
            return route;
        }
    }
}
