package bluetooth.util;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

/**
 * What the searchers scan with: the default adapter, and the context that classic discovery reports through.
 */
public class ScanConfig {
    public static Context context;

    public static BluetoothAdapter getBluetoothAdapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }
}
