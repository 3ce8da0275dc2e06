/*
 * Connects to one BLE device over GATT, enables its notifications, sends a get-setting command and
 * reassembles the hex-encoded reply into a frame for SettingProtocol. connect opens the link under
 * a 5-second Connect timeout. The callback then re-arms the timer for service discovery (8 s) and,
 * half a second after discovery, for reading settings (2.5 s), so only the latest stage can time
 * out. Results reach the ReadSettingListener on the main thread. Success, timeout failure and
 * exception each end in reset, which closes the GATT link and clears the running flag.
 */
package app.ble;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Build;
import android.widget.TextView;

import app.executor.MainThreadExecutor;

import client.android.yixiaotong.sdk.bluetooth.BluetoothDevice;
import client.android.yixiaotong.sdk.runnable.TimeOut;
import client.android.yixiaotong.sdk.runnable.listener.ReadSettingListener;
import client.android.yixiaotong.sdk.utils.ClientException;

import com.mivitro.logassitant.DebugLogKt;

import support.BleSupport;
import protocol.SettingProtocol;
import uuid.UuidMatcher;
import app.packet.ByteReader;
import codec.HexCodec;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class GattConnector {

    private BluetoothAdapter adapter;

    private BluetoothGatt gatt;

    private Context context;

    private TextView logView;

    private BluetoothDevice device;

    private ReadSettingListener readListener;

    /**
     * True from connect until reset. GATT callbacks, timer tasks and listener notifications all
     * check it and do nothing once it is false.
     */
    private boolean running;

    /**
     * Current stage for timeout matching; reset clears it to null so any still-pending task finds
     * no match.
     */
    private TimeOut timeOut;

    // Fires only if no later stage has replaced the armed timeout in the meantime.
    private class ConnectTimeoutTask implements Runnable {

        private TimeOut timeOut;

        public ConnectTimeoutTask(TimeOut timeOut) {
            this.timeOut = timeOut;
        }

        @Override
        public void run() {
            if (!running) {
                return;
            }
            if (timeOut == GattConnector.this.timeOut) {
                // While the device is marked timed out, the GATT callbacks drop further events
                // until reset clears the flag after notifyFail runs.
                device.isTimeout = true;
                notifyFail(device, timeOut);
            }
        }
    }

    /**
     * Set during discovery when a characteristic whose UUID starts with 0000ffe1 is found among
     * exactly three services. While it is set, write-UUID characteristics are no longer chosen as
     * the target. connect clears it.
     */
    private boolean singleCharMode = false;

    public GattConnector(Context context, BluetoothAdapter adapter, BluetoothDevice device) {
        this.context = context;
        this.adapter = adapter;
        this.device = device;
    }

    public boolean isRunning() {
        return running;
    }

    public void setLogView(TextView logView) {
        this.logView = logView;
    }

    public void setReadListener(ReadSettingListener readListener) {
        this.readListener = readListener;
    }

    /**
     * One callback object serves every connection, so its fields outlive a session; the connection
     * and discovery callbacks clear the ones that must not carry over.
     */
    private BluetoothGattCallback gattCallback = new GattCallback(this);

    private class GattCallback extends BluetoothGattCallback {

        private GattConnector connector;

        public GattCallback(GattConnector connector) {
            this.connector = connector;
        }

        /**
         * Characteristic that receives the get-setting command. It is chosen during discovery, and
         * if none is chosen no command is sent.
         */
        private BluetoothGattCharacteristic targetCharacteristic;

        /**
         * Hex characters collected for the frame being assembled. It is null before the first
         * frame starts and is reset to an empty builder, not null, after each completed frame.
         */
        private StringBuilder frameBuffer;

        // Number of hex characters still missing from the current frame.
        private int remaining = 0;

        private class ReadSettingTask implements Runnable {

            private GattCallback callback;

            public ReadSettingTask(GattCallback callback) {
                this.callback = callback;
            }

            @Override
            public void run() {
                if (callback.connector.device.isTimeout || !callback.connector.running) {
                    return;
                }
                // Re-arming replaces the Discover stage, so that stage's pending task no longer
                // fires; from here the device has 2.5 s to answer.
                callback.connector.armTimer(TimeOut.ReadSetting, 2500);
                String content = SettingProtocol.buildGetSettingCommand();
                callback.connector.writeCharacteristic(targetCharacteristic, content);
            }
        }

        // Reassembles a hex frame starting with "55" from notification chunks;
        // the length byte sits at hex offset 6.
        private void handleData(byte[] value) {
            // Consecutive chunks with equal bytes are handled once; the check compares contents,
            // not references.
            if (lastData != null && Arrays.equals(lastData, value)) {
                return;
            }
            lastData = value;
            String data = HexCodec.bytesToHex(value);
            DebugLogKt.logDebug("接受数据 " + data);
            // A chunk starting 550001 always opens a new frame and discards any partial one. The
            // whole frame is 6 + (L + 1) * 2 hex characters, where L is the length byte. For
            // example, if L reads as 16 the frame is 40 characters long, and a first chunk of 14
            // characters leaves 34 - (14 - 6) = 26 still missing.
            if (data.startsWith("550001") && data.length() >= 8) {
                frameBuffer = new StringBuilder();
                frameBuffer.append(data);
                byte[] lengthBytes = HexCodec.hexToBytes(data.substring(6, 8));
                // The single length byte is right-aligned in four zeroed bytes before readInt.
                byte[] temp = new byte[4];
                System.arraycopy(lengthBytes, 0, temp, 4 - lengthBytes.length, lengthBytes.length);
                int valLong = (ByteReader.readInt(temp, 0) + 1) * 2;
                remaining = valLong - (data.length() - 6);
            } else if (frameBuffer != null && frameBuffer.toString().length() >= 8) {
                frameBuffer.append(data);
                remaining -= data.length();
            } else if (frameBuffer != null && frameBuffer.toString().length() < 8) {
                frameBuffer.append(data);
                if (frameBuffer.toString().length() >= 8) {
                    byte[] lengthBytes = HexCodec.hexToBytes(frameBuffer.toString().substring(6, 8));
                    byte[] temp = new byte[4];
                    System.arraycopy(lengthBytes, 0, temp, 4 - lengthBytes.length, lengthBytes.length);
                    int valLong = (ByteReader.readInt(temp, 0) + 1) * 2;
                    remaining = valLong - (frameBuffer.toString().length() - 6);
                }
            } else if (data.startsWith("55") && data.length() < 8) {
                frameBuffer = new StringBuilder();
                frameBuffer.append(data);
                remaining = 1;
            } else {
                return;
            }
            // A negative value means the last chunk carried more than the frame needed; the extra
            // characters stay in the buffer and are decoded with it.
            if (remaining <= 0) {
                if (frameBuffer != null) {
                    byte[] completeData = HexCodec.hexToBytes(frameBuffer.toString());
                    frameBuffer = null;
                    // Only a frame recognised as a setting response is parsed and reported, and
                    // notifySuccess then resets the connector; any other frame is discarded.
                    if (SettingProtocol.isSettingResponse(completeData)) {
                        SettingProtocol.parseSettings(completeData);
                        SettingProtocol.setParamsReady(true);
                        connector.notifySuccess(device, SettingProtocol.buildResult(completeData));
                    }
                    frameBuffer = new StringBuilder();
                }
            }
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            // Only a successful transition to connected is handled. Failures and disconnects are
            // ignored here, and the pending timeout ends the attempt.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (newState == BluetoothGatt.STATE_CONNECTED) {
                    String deviceAddress = gatt.getDevice().getAddress();
                    if (deviceAddress == null) {
                        return;
                    }
                    if (connector.device != null && deviceAddress.equals(connector.device.address)
                            && !connector.device.isTimeout && connector.running) {
                        // Cleared so a characteristic chosen in an earlier session is not reused
                        // if discovery finds none, nor its last chunk taken for a repeat.
                        targetCharacteristic = null;
                        lastData = null;
                        // Replaces the Connect timeout with an 8-second Discover one before
                        // discovery starts.
                        connector.armTimer(TimeOut.Discover, 8000);
                        gatt.discoverServices();
                    }
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                String deviceAddress = gatt.getDevice().getAddress();
                if (deviceAddress == null) {
                    return;
                }
                if (deviceAddress.equals(connector.device.address)
                        && !connector.device.isTimeout && connector.running) {
                    // Drops descriptors queued by an earlier discovery, so only those from this
                    // pass are written.
                    pendingDescriptors.clear();
                    List<BluetoothGattService> services = gatt.getServices();
                    if (services != null) {
                        for (BluetoothGattService service : services) {
                            List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();
                            if (characteristics != null) {
                                for (BluetoothGattCharacteristic characteristic : characteristics) {
                                    // Picks a write-UUID characteristic unless
                                    // single-characteristic mode is on. Otherwise it picks a
                                    // notify-UUID characteristic that is alone in its service, or
                                    // the 0000ffe1 one when there are exactly three services.
                                    // Later matches overwrite earlier ones, so iteration order
                                    // decides the final target.
                                    if (characteristic != null && UuidMatcher.isWriteUuid(characteristic.getUuid().toString()) && !connector.singleCharMode) {
                                        targetCharacteristic = characteristic;
                                    } else if (characteristic != null && UuidMatcher.isNotifyUuid(characteristic.getUuid().toString())) {
                                        if (characteristics.size() == 1) {
                                            targetCharacteristic = characteristic;
                                        }
                                        if (services.size() == 3 && characteristic.getUuid().toString().startsWith("0000ffe1")) {
                                            connector.singleCharMode = true;
                                            targetCharacteristic = characteristic;
                                        }
                                        // Notifications are enabled locally first; descriptors are
                                        // set and queued only if that succeeds.
                                        if (gatt.setCharacteristicNotification(characteristic, true)) {
                                            List<BluetoothGattDescriptor> descriptors = characteristic.getDescriptors();
                                            if (descriptors != null && descriptors.size() > 0) {
                                                for (BluetoothGattDescriptor descriptor : descriptors) {
                                                    if (descriptor != null) {
                                                        // Every descriptor gets the notify or indicate value
                                                        // according to the characteristic's properties, but
                                                        // only one equal to BleConnection.CCCD_UUID is
                                                        // queued for writing.
                                                        if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                                                            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                                                        } else if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0) {
                                                            descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                                                        }
                                                    }
                                                    if (descriptor != null && BleConnection.CCCD_UUID.equals(descriptor.getUuid())) {
                                                        pendingDescriptors.add(descriptor);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Starts the descriptor chain. Each onDescriptorWrite pulls the next one, so
                    // only one write is outstanding at a time.
                    writeNextDescriptor(gatt);
                    // With no target, the Discover timeout stays armed and ends the attempt with a
                    // Discover failure after 8 s.
                    if (targetCharacteristic == null) {
                        return;
                    }
                    // ReadSettingTask rechecks running and isTimeout when it runs, because the
                    // connection may have ended during the delay.
                    MainThreadExecutor.getInstance().executeDelayed(new ReadSettingTask(this), 500);
                }
            }
        }

        /**
         * Holds only the most recent chunk; each new connection clears it.
         */
        private byte[] lastData = null;

        private final LinkedList<BluetoothGattDescriptor> pendingDescriptors = new LinkedList<BluetoothGattDescriptor>();

        private void writeNextDescriptor(BluetoothGatt gatt) {
            BluetoothGattDescriptor next = pendingDescriptors.poll();
            if (next != null) {
                gatt.writeDescriptor(next);
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // Continues the chain whatever the write status, so a failed write does not stall the
            // rest; after reset the chain stops.
            if (connector.running) {
                writeNextDescriptor(gatt);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            String deviceAddress = gatt.getDevice().getAddress();
            if (deviceAddress == null) {
                return;
            }
            // Notifications from another address, after a timeout or after reset are ignored.
            if (deviceAddress.equals(connector.device.address) && !connector.device.isTimeout && connector.running) {
                byte[] data = characteristic.getValue();
                handleData(data);
            }
        }

    }

    private void armTimer(TimeOut timeOut, int delay) {
        this.timeOut = timeOut;
        // Delays under 1000 ms are raised to 1000; the stages here use 5000, 8000 and 2500, so
        // none is changed.
        MainThreadExecutor.getInstance().executeDelayed(new ConnectTimeoutTask(timeOut), Math.max(delay, 1000));
    }

    private void closeGatt() {
        // Disconnect and close are tried separately, so close still runs if disconnect throws.
        // Nulling gatt makes later writeCharacteristic calls do nothing.
        if (gatt != null) {
            try {
                gatt.disconnect();
            } catch (Exception ignored) {
            }
            try {
                gatt.close();
            } catch (Exception ignored) {
            }
            gatt = null;
        }
    }

    public void connect() {
        if (running) {
            return;
        }
        running = true;
        timeOut = null;
        notifyStart(device);
        if (BleSupport.isBluetoothEnabled(context) && BleSupport.isBleSupported(context)) {
            // Any previous link is closed before a new connection, and the per-attempt flags are
            // cleared.
            closeGatt();
            device.isTimeout = false;
            singleCharMode = false;
            android.bluetooth.BluetoothDevice target = adapter.getRemoteDevice(device.address);
            armTimer(TimeOut.Connect, 5000);
            // autoConnect is false, so this is a direct connection attempt; its events arrive in
            // gattCallback.
            gatt = target.connectGatt(context, false, gattCallback);
        } else {
            notifyException(new ClientException("蓝牙不可用或不支持BLE"));
        }
    }

    /**
     * Does not notify the listener. Clearing timeOut and running stops pending timer tasks and
     * queued notifications from acting, and isTimeout is cleared for the next connect.
     */
    public void reset() {
        running = false;
        timeOut = null;
        device.isTimeout = false;
        closeGatt();
    }

    private void writeCharacteristic(BluetoothGattCharacteristic characteristic, String content) {
        if (gatt != null && characteristic != null) {
            DebugLogKt.logDebug("发送数据 " + content);
            // The content is a hex string decoded to bytes; WRITE_TYPE_DEFAULT requests a write
            // with response.
            characteristic.setValue(HexCodec.hexToBytes(content));
            characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
            gatt.writeCharacteristic(characteristic);
        }
    }

    private void notifyException(final ClientException exception) {
        MainThreadExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Terminal notifications reset in a finally block, so the link is closed even if
                // the listener throws.
                try {
                    if (running && readListener != null) {
                        readListener.onBluetoothException(exception);
                    }
                } finally {
                    reset();
                }
            }
        });
    }

    private void notifyStart(final BluetoothDevice target) {
        MainThreadExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (running && readListener != null) {
                    readListener.onStart(target);
                }
            }
        });
    }

    private void notifySuccess(final BluetoothDevice target, final String json) {
        MainThreadExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (running && readListener != null) {
                        readListener.onSuccess(target, json);
                    }
                } finally {
                    reset();
                }
            }
        });
    }

    private void notifyFail(final BluetoothDevice target, final TimeOut timeOut) {
        MainThreadExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (running && readListener != null) {
                        readListener.onFail(target, timeOut);
                    }
                } finally {
                    reset();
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
}
