/*
 * Stand-in for the search types of BluetoothKit (com.inuker.bluetooth.library, a jcenter AAR no longer served),
 * under the shortened names this app calls. The scan itself is done by the app's own searchers
 * (bluetooth.search.BluetoothSearchManager and its subclasses) through android.bluetooth.
 */
package com.inuker.bluetooth.library.search;

import java.util.ArrayList;
import java.util.List;

public class SearchRequest {
    /** Search type of a task: 1 classic discovery, 2 Bluetooth LE scan. */
    public static final int CLASSIC = 1, BLE = 2;

    private final List<int[]> tasks = new ArrayList<>();

    /** The scans to run one after the other, each as {type, duration in ms}. */
    public List<int[]> getTasks() {
        return tasks;
    }

    public static class Builder {
        private final SearchRequest request = new SearchRequest();

        /** Adds a Bluetooth LE scan of the given length. */
        public Builder b(int duration) {
            request.tasks.add(new int[]{BLE, duration});
            return this;
        }

        /** Adds a classic discovery of the given length. */
        public Builder d(int duration) {
            request.tasks.add(new int[]{CLASSIC, duration});
            return this;
        }

        public SearchRequest build() {
            return request;
        }
    }
}
