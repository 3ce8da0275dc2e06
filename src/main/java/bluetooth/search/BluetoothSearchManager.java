/*
 * Forwards the lifecycle events of a Bluetooth device search to one registered
 * BluetoothSearchResponse. startSearch stores the callback and reports the start, onDeviceFound
 * passes on each result, and stopSearch or reset report the end and then drop the callback. Every
 * notification is skipped while no callback is registered. forType maps a numeric type code to the
 * singleton searcher for that kind of scan.
 */
package bluetooth.search;

import android.bluetooth.BluetoothAdapter;

import classicscan.ClassicScanSearcher;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.BluetoothSearchResponse;
import app.bluetooth.scan.LeScanSearcher;

public class BluetoothSearchManager {

    public BluetoothAdapter bluetoothAdapter;
    public BluetoothSearchResponse searchResponse;

    /**
     * Type 1 gives the classic searcher and type 2 the LE searcher; any other code throws, e.g.
     * forType(3) fails with "unknown search type 3".
     */
    public static BluetoothSearchManager forType(int searchType) {
        switch (searchType) {
            case 1:
                return ClassicScanSearcher.getInstance();
            case 2:
                return LeScanSearcher.getInstance();
        }
        throw new IllegalStateException(String.format("unknown search type %d", searchType));
    }

    /**
     * 重置搜索器到未初始化状态
     * <p>
     * 通知搜索已取消并清除回调
     */
    public void reset() {
        notifySearchCanceled();

        // The callback is cleared after the cancel notice so that the old callback still hears it,
        // while later results are dropped.
        searchResponse = null;
    }

    /**
     * 通知搜索到一个设备
     *
     * @param searchResult 搜索到的设备信息
     */
    public void onDeviceFound(SearchResult searchResult) {
        if (searchResponse != null) {
            searchResponse.onDeviceFounded(searchResult);
        }
    }

    /**
     * 通知搜索结束：手动取消
     */
    public final void notifySearchCanceled() {
        if (searchResponse != null) {
            searchResponse.onSearchCanceled();
        }
    }

    /**
     * 通知搜索开始
     */
    public final void notifySearchStarted() {
        if (searchResponse != null) {
            searchResponse.onSearchStarted();
        }
    }

    /**
     * 通知搜索结束：停止
     */
    public final void notifySearchStopped() {
        if (searchResponse != null) {
            searchResponse.onSearchStopped();
        }
    }

    /**
     * 准备搜索
     * <p>
     * 记录回调并通知搜索开始
     */
    public void startSearch(BluetoothSearchResponse response) {
        // Any earlier callback is replaced without being told that it ended.
        searchResponse = response;
        notifySearchStarted();
    }

    /**
     * 停止搜索
     * <p>
     * 通知搜索结束并清除回调
     */
    public void stopSearch() {
        notifySearchStopped();
        // Cleared after notifying, for the same reason as in reset.
        searchResponse = null;
    }
}
