/*
 * Runs Bluetooth LE scanning as a single shared searcher built on the base search manager. The
 * legacy LeScanCallback wraps each hit in a SearchResult and hands it to onDeviceFound.
 * startSearch passes the response to the base class before the LE scan starts. stopSearch and
 * reset stop the scan before delegating to the base class.
 */
package app.bluetooth.scan;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import bluetooth.search.BluetoothSearchManager;
import bluetooth.util.LogHelper;
import bluetooth.util.ScanConfig;

import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.BluetoothSearchResponse;

public class LeScanSearcher extends BluetoothSearchManager {
    public final BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            SearchResult result = new SearchResult(device, rssi, scanRecord);
            LeScanSearcher.this.onDeviceFound(result);
        }
    };

    public static class SingletonHolder {
        public static LeScanSearcher get() {
            return instance;
        }
        
        public static LeScanSearcher instance = new LeScanSearcher();
    }

   public static LeScanSearcher getInstance() {
        return SingletonHolder.get();
    }

    @TargetApi(18)
    @Override
    public void reset() {
        bluetoothAdapter.stopLeScan(scanCallback);
        super.reset();
    }

    @TargetApi(18)
    @Override
    public void startSearch(BluetoothSearchResponse response) {
        super.startSearch(response);
        bluetoothAdapter.startLeScan(scanCallback);
    }

    @TargetApi(18)
    @Override
    public void stopSearch() {
        // A failure to stop the scan is only logged, so super.stopSearch still runs.
        try {
           bluetoothAdapter.stopLeScan(scanCallback);
        } catch (Exception e) {
          LogHelper.logError(e);
        }
        super.stopSearch();
    }

    /**
     * The private constructor takes the adapter from ScanConfig once, when the holder creates the
     * instance.
     */
    private LeScanSearcher() {
        bluetoothAdapter = ScanConfig.getBluetoothAdapter();
    }
}
