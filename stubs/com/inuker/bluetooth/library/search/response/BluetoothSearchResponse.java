/*
 * Stand-in for the search types of BluetoothKit (com.inuker.bluetooth.library, a jcenter AAR no longer served),
 * under the shortened names this app calls. The scan itself is done by the app's own searchers
 * (bluetooth.search.BluetoothSearchManager and its subclasses) through android.bluetooth.
 */
package com.inuker.bluetooth.library.search.response;

import com.inuker.bluetooth.library.search.SearchResult;

public interface BluetoothSearchResponse {
    void onSearchStarted();

    void onDeviceFounded(SearchResult device);

    void onSearchStopped();

    void onSearchCanceled();
}
