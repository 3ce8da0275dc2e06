/*
 * Runs a list of Bluetooth scans in order, each entry giving a scan type and a duration, and
 * forwards every device found to one SearchResponse. The scans are chained on the main thread:
 * each start posts a delayed task that stops the current scanner and starts the next one, and
 * onSearchStopped follows the last. A new search or stopSearch removes the pending task and resets
 * the current scanner, so only one chain runs at a time.
 */
package app.ble;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import bluetooth.search.BluetoothSearchManager;
import bluetooth.util.ScanConfig;

import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.BluetoothSearchResponse;
import com.inuker.bluetooth.library.search.response.SearchResponse;

import java.util.List;

/**
 * Runs a SearchRequest's scans one after the other (each for its duration) and reports to one SearchResponse:
 * started once, every device found, stopped at the end or canceled by stopSearch.
 */
public class BleClient {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BluetoothSearchManager current;
    private Runnable next;

    public BleClient(Context context) {
        // The application context goes into a static field, so no page is held by it.
        ScanConfig.context = context.getApplicationContext();
    }

    public boolean isEnabled() {
        BluetoothAdapter adapter = ScanConfig.getBluetoothAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public void search(SearchRequest request, final SearchResponse response) {
        // Cancels any chain still running, so two searches never report to their responses at
        // once.
        stopSearch();
        response.onSearchStarted();
        runTask(request.getTasks(), 0, response);
    }

    private void runTask(final List<int[]> tasks, final int index, final SearchResponse response) {
        // Past the last entry; an empty task list reports started and then stopped at once.
        if (index >= tasks.size()) {
            current = null;
            response.onSearchStopped();
            return;
        }
        current = BluetoothSearchManager.forType(tasks.get(index)[0]);
        current.startSearch(new BluetoothSearchResponse() {
            @Override
            public void onSearchStarted() {
            }

            @Override
            public void onDeviceFounded(SearchResult device) {
                response.onDeviceFounded(device);
            }

            @Override
            public void onSearchStopped() {
            }

            @Override
            public void onSearchCanceled() {
                response.onSearchCanceled();
            }
        });
        next = new Runnable() {
            @Override
            public void run() {
                BluetoothSearchManager done = current;
                current = null;
                done.stopSearch();
                runTask(tasks, index + 1, response);
            }
        };
        // Entry [1] is the delay in milliseconds, so an entry like {type, 5000} stops this scan
        // after 5 s.
        handler.postDelayed(next, tasks.get(index)[1]);
    }

    public void stopSearch() {
        if (next != null) {
            handler.removeCallbacks(next);
            next = null;
        }
        if (current != null) {
            BluetoothSearchManager searcher = current;
            current = null;
            searcher.reset();
        }
    }
}
