/*
 * Stand-in for the Nebula container's page plugin: the app calls none of its members.
 */
package com.alipay.mobile.h5container.api;

public interface H5Plugin {
}
