/*
 * Stand-in for the Nebula container's H5Flag: whether the UC/MYWeb kernel is ready for pages.
 */
package com.alipay.mobile.h5container.api;

public class H5Flag {
    public static volatile boolean ucReady;
}
