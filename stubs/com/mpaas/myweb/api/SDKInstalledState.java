/*
 * Stand-in for the mPaaS MYWeb API's install check: the app names an implementation in its manifest meta-data.
 */
package com.mpaas.myweb.api;

public interface SDKInstalledState {
    boolean isInstalled();
}
