/*
 * Runs a time-limited BLE scan through the adapter's LeScan API and reports start, each found
 * device, completion or an error to a ScanListener on the main thread through MainThreadExecutor.
 * startScan sets the scanning flag, arms a 10-second timeout and starts the scan. The timeout task
 * posts completion, and both completion and an error end in stopScan. Every posted listener call
 * rechecks scanning when it runs, so events queued before stopScan are dropped.
 */
package app.ble;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.widget.TextView;

import app.executor.MainThreadExecutor;

import client.android.yixiaotong.sdk.runnable.TimeOut;
import client.android.yixiaotong.sdk.runnable.listener.ScanListener;
import client.android.yixiaotong.sdk.utils.ClientException;

import support.BleSupport;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BleScanner {

    private BluetoothAdapter adapter;

    private Context context;

    private TextView logView;

    /**
     * Stage the pending timeout task must match; startScan and stopScan clear it to null, so a
     * task armed earlier compares against a different value.
     */
    private TimeOut timeOut;

    // Completes the scan only if the armed timeout is still the current one.
    private class ScanTimeoutTask implements Runnable {

        private TimeOut timeOut;

        public ScanTimeoutTask(TimeOut timeOut) {
            this.timeOut = timeOut;
        }

        @Override
        public void run() {
            if (!scanning) {
                return;
            }
            if (timeOut == BleScanner.this.timeOut) {
                notifyComplete();
            }
        }
    }

    private ScanListener listener;

    private boolean scanning;

    /**
     * Converts each advertisement with a non-empty address into the SDK's device type and forwards
     * it; devices without an address are dropped, and repeats are not filtered here.
     */
    private BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            if (device != null && !TextUtils.isEmpty(device.getAddress())) {
                client.android.yixiaotong.sdk.bluetooth.BluetoothDevice target =
                        new client.android.yixiaotong.sdk.bluetooth.BluetoothDevice(device.getName(), device.getAddress());
                notifyScan(target);
            }
        }
    };

    public boolean isScanning() {
        return scanning;
    }

    public void setLogView(TextView logView) {
        this.logView = logView;
    }

    public void setListener(ScanListener listener) {
        this.listener = listener;
    }

    public BleScanner(Context context, BluetoothAdapter adapter) {
        this.context = context;
        this.adapter = adapter;
    }

    public void startScan() {
        // A second call while scanning is ignored, so the timer and the callback are registered at
        // most once per run.
        if (scanning) {
            return;
        }
        scanning = true;
        timeOut = null;
        notifyStart();
        // notifyStart is posted before the capability check, so when Bluetooth is off or BLE is
        // unsupported the listener sees onStart and then onBluetoothException, after which
        // notifyException stops the scan.
        if (BleSupport.isBluetoothEnabled(context) && BleSupport.isBleSupported(context)) {
            // Removes any earlier registration of the same callback before starting again.
            adapter.stopLeScan(scanCallback);
            armTimer(TimeOut.Scan, 10000);
            adapter.startLeScan(scanCallback);
        } else {
            notifyException(new ClientException("蓝牙不可用或不支持BLE"));
        }
    }

    /**
     * Does not notify the listener. It only clears state and unregisters the callback, so
     * notifications still queued see scanning as false and skip the listener.
     */
    public void stopScan() {
        scanning = false;
        timeOut = null;
        adapter.stopLeScan(scanCallback);
    }

    private void armTimer(TimeOut timeOut, int delay) {
        this.timeOut = timeOut;
        // Delays below one second are raised to 1000 ms, so 500 would become 1000, while the 10000
        // scan timeout is unchanged.
        MainThreadExecutor.getInstance().executeDelayed(new ScanTimeoutTask(timeOut), Math.max(delay, 1000));
    }

    private void notifyException(final ClientException exception) {
        MainThreadExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The finally block stops the scan even if the listener throws.
                try {
                    if (scanning && listener != null) {
                        listener.onBluetoothException(exception);
                    }
                } finally {
                    stopScan();
                }
            }
        });
    }

    private void notifyStart() {
        MainThreadExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (scanning && listener != null) {
                    listener.onStart();
                }
            }
        });
    }

    private void appendLog(final String textLog) {
        if (logView == null) {
            return;
        }
        MainThreadExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (logView == null) {
                    return;
                }
                logView.append(textLog);
                logView.append("\n\n");
            }
        });
    }

    private void notifyScan(final client.android.yixiaotong.sdk.bluetooth.BluetoothDevice target) {
        MainThreadExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (scanning && listener != null) {
                    listener.onScan(target);
                }
            }
        });
    }

    private void notifyComplete() {
        MainThreadExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (scanning && listener != null) {
                        listener.onComplete();
                    }
                } finally {
                    stopScan();
                }
            }
        });
    }

}
