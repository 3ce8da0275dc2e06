/*
 * Stand-in for the search types of BluetoothKit (com.inuker.bluetooth.library, a jcenter AAR no longer served),
 * under the shortened names this app calls. The scan itself is done by the app's own searchers
 * (bluetooth.search.BluetoothSearchManager and its subclasses) through android.bluetooth.
 */
package com.inuker.bluetooth.library.search;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;

public class SearchResult {
    public BluetoothDevice device;
    /** Signal strength (rssi). */
    public int b;
    public byte[] scanRecord;

    public SearchResult(BluetoothDevice device, int rssi, byte[] scanRecord) {
        this.device = device;
        this.b = rssi;
        this.scanRecord = scanRecord;
    }

    /** The device's name. */
    @SuppressLint("MissingPermission")
    public String c() {
        return device.getName();
    }

    /** The device's MAC without colons, e.g. "C0A1B2C3D4E5". */
    public String b() {
        return device.getAddress().replace(":", "");
    }
}
