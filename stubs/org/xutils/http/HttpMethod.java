/*
 * Stand-in for xUtils3's HttpMethod (xUtils is an AAR not served as a jar).
 */
package org.xutils.http;

public enum HttpMethod {
    GET, POST
}
