package classicscan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import bluetooth.search.BluetoothSearchManager;
import bluetooth.util.LogHelper;
import bluetooth.util.ScanConfig;

import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.BluetoothSearchResponse;

/**
 * Single-instance classic searcher: adapter discovery, with each ACTION_FOUND passed on through onDeviceFound.
 */
public class ClassicScanSearcher extends BluetoothSearchManager {
    private static final ClassicScanSearcher instance = new ClassicScanSearcher();
    private boolean registered;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            int rssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE);
            if (device != null) {
                onDeviceFound(new SearchResult(device, rssi, null));
            }
        }
    };

    public static ClassicScanSearcher getInstance() {
        return instance;
    }

    private ClassicScanSearcher() {
        bluetoothAdapter = ScanConfig.getBluetoothAdapter();
    }

    @Override
    public void startSearch(BluetoothSearchResponse response) {
        super.startSearch(response);
        if (ScanConfig.context != null && !registered) {
            ScanConfig.context.registerReceiver(receiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
            registered = true;
        }
        bluetoothAdapter.startDiscovery();
    }

    @Override
    public void stopSearch() {
        cancel();
        super.stopSearch();
    }

    @Override
    public void reset() {
        cancel();
        super.reset();
    }

    private void cancel() {
        try {
            bluetoothAdapter.cancelDiscovery();
            if (registered) {
                ScanConfig.context.unregisterReceiver(receiver);
                registered = false;
            }
        } catch (Exception e) {
            LogHelper.logError(e);
        }
    }
}
