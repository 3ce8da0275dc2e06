/*
 * Runs one BLE request cycle against a device: connect, discover services, enable notifications,
 * send a get-settings command and reassemble the notified reply. connect() starts the chain, and
 * each GattCallback method moves it forward while arming a timeout for the next phase. The shared
 * connecting flag and current timeOut decide whether late callbacks and timers still count. Each
 * outcome is posted to the main thread, where the listener hears it at most once and resetState()
 * closes the GATT and ends the attempt.
 */
package app.ble;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.widget.TextView;

import client.android.yixiaotong.sdk.bluetooth.BluetoothDevice;
import client.android.yixiaotong.sdk.runnable.TimeOut;
import client.android.yixiaotong.sdk.runnable.listener.ConnectListener;
import client.android.yixiaotong.sdk.utils.ClientException;

import app.executor.MainThreadExecutor;
import com.mivitro.logassitant.DebugLogKt;
import support.BleSupport;
import protocol.ProtocolParser;
import protocol.SettingProtocol;
import uuid.UuidMatcher;
import app.packet.ByteReader;
import codec.HexCodec;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BleConnection {

    public Context context;
    public BluetoothAdapter adapter;
    public BluetoothDevice device;
    public BluetoothGatt gatt;
    public ConnectListener listener;
    /**
     * True from connect() until resetState(); it blocks a second connect() and silences callbacks,
     * timers and notifications from an attempt that has ended.
     */
    public boolean connecting;
    /**
     * The phase whose timeout is currently armed; a TimeoutTask for any other phase does nothing
     * when it fires.
     */
    public TimeOut timeOut;
    /**
     * The standard Client Characteristic Configuration descriptor, written to switch a
     * characteristic's notifications or indications on at the remote device.
     */
    static final UUID CCCD_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    public TextView logView;
    /**
     * Set during discovery once the preferred notify characteristic is chosen, so a later
     * write-UUID match cannot replace it.
     */
    public boolean serviceFound = false;

    public BluetoothGattCallback gattCallback = new GattCallback();

    public BleConnection(Context context, BluetoothAdapter adapter, BluetoothDevice device) {
        this.context = context;
        this.adapter = adapter;
        this.device = device;
    }

    public boolean isConnectingNow() {
        return connecting;
    }

    public void setListener(ConnectListener listener) {
        this.listener = listener;
    }

    public void setLogView(TextView view) {
        this.logView = view;
    }

    /**
     * Re-entry while an attempt is running is ignored. connecting is set before notifyStart posts
     * its task, so that task still sees an active attempt when it runs.
     */
    public void connect() {
        if (connecting) {
            return;
        }
        connecting = true;
        timeOut = null;
        notifyStart(device);

        // notifyException resets state on the main thread, so connecting drops back to false and
        // connect() can be called again.
        if (!BleSupport.isBluetoothEnabled(context) || !BleSupport.isBleSupported(context)) {
            notifyException(new ClientException("蓝牙不可用或不支持BLE"));
            return;
        }

        // Drops any GATT left from an earlier attempt before a new one is opened.
        closeGatt();

        device.isTimeout = false;
        serviceFound = false;
        android.bluetooth.BluetoothDevice target = adapter.getRemoteDevice(device.address);

        // Connection timeout; onConnectionStateChange replaces it with the discovery timeout once
        // the link is up.
        startTimeout(TimeOut.Connect, 8000);

        gatt = target.connectGatt(context, false, gattCallback);
    }

    /**
     * Ends the attempt: pending timers and GATT callbacks see connecting false and return, and the
     * GATT connection is released.
     */
    public void resetState() {
        connecting = false;
        timeOut = null;
        device.isTimeout = false;
        closeGatt();
    }

    /**
     * Each call is wrapped on its own so that close() still runs if disconnect() throws.
     */
    public final void closeGatt() {
        if (gatt == null) {
            return;
        }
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

    public final void notifyStart(final BluetoothDevice bleDevice) {
        MainThreadExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (!connecting || listener == null) {
                    return;
                }
                listener.onStart(bleDevice);
            }
        });
    }

    /**
     * The return inside try still passes through finally, so resetState() runs even when the
     * attempt has already ended or no listener is set.
     */
    public final void notifySuccess(final BluetoothDevice bleDevice, final String data) {
        MainThreadExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!connecting || listener == null) {
                        return;
                    }
                    listener.onSuccess(bleDevice, data);
                } finally {
                    resetState();
                }
            }
        });
    }

    public final void notifyFail(final BluetoothDevice bleDevice, final TimeOut reason) {
        MainThreadExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!connecting || listener == null) {
                        return;
                    }
                    listener.onFail(bleDevice, reason, null);
                } finally {
                    resetState();
                }
            }
        });
    }

    public final void notifyException(final ClientException exception) {
        MainThreadExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!connecting || listener == null) {
                        return;
                    }
                    listener.onBluetoothException(exception);
                } finally {
                    resetState();
                }
            }
        });
    }

    /**
     * logView is checked again inside the task because it can be cleared before the posted task
     * runs.
     */
    public final void appendLog(final String value) {
        if (logView == null) {
            return;
        }
        MainThreadExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (logView == null) {
                    return;
                }
                logView.append(value);
                logView.append("\n\n");
            }
        });
    }

    /**
     * Recording the reason here supersedes any earlier phase's timer. Delays below one second are
     * raised to 1000 ms, so a 500 ms request would wait 1000 ms.
     */
    public final void startTimeout(final TimeOut reason, int delay) {
        timeOut = reason;
        MainThreadExecutor.getInstance().executeDelayed(new TimeoutTask(reason), Math.max(delay, 1000));
    }

    /**
     * value is a hex string turned into bytes. The default write type asks for a write response.
     * Without an open GATT or a chosen characteristic nothing is sent.
     */
    public final void writeCharacteristicData(BluetoothGattCharacteristic characteristic, String value) {
        if (gatt == null || characteristic == null) {
            return;
        }
        DebugLogKt.logDebug("发送数据 " + value);
        characteristic.setValue(HexCodec.hexToBytes(value));
        characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        gatt.writeCharacteristic(characteristic);
    }

    public class TimeoutTask implements Runnable {

        public TimeOut timeOut;

        public TimeoutTask(TimeOut timeOut) {
            this.timeOut = timeOut;
        }

        @Override
        public void run() {
            if (!connecting) {
                return;
            }
            // A timer whose phase has been replaced by a later startTimeout is stale and must not
            // fail the attempt.
            if (timeOut != BleConnection.this.timeOut) {
                return;
            }
            // Marking the device timed out makes the GATT callbacks ignore anything that arrives
            // afterwards for this attempt.
            device.isTimeout = true;
            notifyFail(device, timeOut);
        }
    }

    /**
     * Holds per-connection parsing state: the characteristic used for writes, the frame being
     * reassembled, the hex characters still missing and the last raw notification.
     */
    public class GattCallback extends BluetoothGattCallback {

        public BluetoothGattCharacteristic characteristic;
        public int expectedLength = 0;
        public StringBuilder buffer;
        public byte[] lastData = null;
        /**
         * Descriptor writes queued during discovery. They are sent one at a time, and
         * onDescriptorWrite issues the next, because a GATT connection runs one operation at a
         * time.
         */
        private final ArrayDeque<BluetoothGattDescriptor> pendingDescriptors = new ArrayDeque<>();

        private void writeNextDescriptor() {
            BluetoothGatt current = BleConnection.this.gatt;
            if (current == null) {
                return;
            }
            BluetoothGattDescriptor next = pendingDescriptors.poll();
            if (next != null) {
                current.writeDescriptor(next);
            }
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            DebugLogKt.logDebug("连接状态 status=" + status + "  newState=" + newState);
            // Only a successful connect moves the chain forward; other state changes are left to
            // the armed timeout, which ends the attempt.
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                String address = gatt.getDevice().getAddress();
                if (address == null) {
                    return;
                }
                // Drops callbacks for another address or for an attempt that has already timed out
                // or finished.
                if (device == null || !address.equals(device.address) || device.isTimeout || !connecting) {
                    return;
                }
                // Clears state left from an earlier attempt.
                characteristic = null;
                lastData = null;
                pendingDescriptors.clear();
                // Discovery timeout; SettingsRequest later replaces it with the command-reply
                // timeout.
                startTimeout(TimeOut.Discover, 8000);
                gatt.discoverServices();
            }
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                String address = gatt.getDevice().getAddress();
                if (address == null) {
                    return;
                }
                if (!address.equals(device.address) || device.isTimeout || !connecting) {
                    return;
                }
                List<BluetoothGattService> serviceList = gatt.getServices();
                if (serviceList != null) {
                    for (BluetoothGattService service : serviceList) {
                        List<BluetoothGattCharacteristic> characteristicList = service.getCharacteristics();
                        if (characteristicList != null) {
                            for (BluetoothGattCharacteristic item : characteristicList) {
                                // A write-UUID match becomes the target only until serviceFound is
                                // set; continue skips the notify handling for that same item.
                                if (item != null && UuidMatcher.isWriteUuid(item.getUuid().toString()) && !serviceFound) {
                                    characteristic = item;
                                    continue;
                                }
                                if (item != null && UuidMatcher.isNotifyUuid(item.getUuid().toString())) {
                                    // A notify characteristic that is alone in its service is also
                                    // used as the write target.
                                    if (characteristicList.size() == 1) {
                                        characteristic = item;
                                    }
                                    // With exactly three services, a notify characteristic whose
                                    // UUID starts with "0000ffe1" is chosen and locked in through
                                    // serviceFound.
                                    if (serviceList.size() == 3 && item.getUuid().toString().startsWith("0000ffe1")) {
                                        serviceFound = true;
                                        characteristic = item;
                                    }
                                    // Enabling notification locally is not enough; the remote
                                    // descriptor must be written as well, so the matching
                                    // descriptor is queued.
                                    if (gatt.setCharacteristicNotification(item, true)) {
                                        List<BluetoothGattDescriptor> descriptorList = item.getDescriptors();
                                        if (descriptorList != null && descriptorList.size() > 0) {
                                            for (BluetoothGattDescriptor descriptor : descriptorList) {
                                                if (descriptor != null && CCCD_UUID.equals(descriptor.getUuid())) {
                                                    // Notify is preferred when both properties are
                                                    // present. With neither, the descriptor is queued
                                                    // with whatever value it already holds.
                                                    if ((item.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                                                        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                                                    } else if ((item.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0) {
                                                        descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                                                    }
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
                // Starts the descriptor chain; onDescriptorWrite sends the rest.
                writeNextDescriptor();
                // The settings command waits 500 ms so that descriptor writes can go first. If no
                // characteristic was chosen, nothing is sent and the discovery timeout ends the
                // attempt.
                if (characteristic != null) {
                    MainThreadExecutor.getInstance().executeDelayed(new SettingsRequest(this), 500);
                }
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
            writeNextDescriptor();
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic item) {
            String address = gatt.getDevice().getAddress();
            if (address == null) {
                return;
            }
            if (!address.equals(device.address) || device.isTimeout || !connecting) {
                return;
            }
            byte[] value = item.getValue();
            handleReceived(value);
        }

        // Reassembles frames split across notifications; the fourth byte of a frame encodes its length.
        public final void handleReceived(byte[] value) {
            // A notification byte-for-byte equal to the previous one is treated as a repeat and
            // skipped.
            if (lastData != null && Arrays.equals(lastData, value)) {
                return;
            }
            lastData = value;
            String dataValue = HexCodec.bytesToHex(value);
            DebugLogKt.logDebug("接收数据 " + dataValue);
            // A chunk starting "550001" with at least four bytes begins a new frame. The length
            // byte at hex offset 6 gives n, and the frame spans (n+1)*2 hex characters from offset
            // 6. If n is 5, byteLen is 12, and a 20-character first chunk leaves need = 12 - 14 =
            // -2, so the frame is already complete.
            if (dataValue.startsWith("550001") && dataValue.length() >= 8) {
                buffer = new StringBuilder();
                buffer.append(dataValue);
                byte[] slice = HexCodec.hexToBytes(dataValue.substring(6, 8));
                byte[] pad = new byte[4];
                // The single length byte is right-aligned in a four-byte array before
                // ByteReader.readInt reads it.
                System.arraycopy(slice, 0, pad, pad.length - slice.length, slice.length);
                int byteLen = (ByteReader.readInt(pad, 0) + 1) * 2;
                int need = byteLen - (dataValue.length() - 6);
                expectedLength = need;
            } else if (buffer != null && buffer.toString().length() >= 8) {
                buffer.append(dataValue);
                expectedLength = expectedLength - dataValue.length();
            } else if (buffer != null && buffer.toString().length() < 8) {
                buffer.append(dataValue);
                if (buffer.toString().length() >= 8) {
                    byte[] slice = HexCodec.hexToBytes(buffer.toString().substring(6, 8));
                    byte[] pad = new byte[4];
                    System.arraycopy(slice, 0, pad, pad.length - slice.length, slice.length);
                    int byteLen = (ByteReader.readInt(pad, 0) + 1) * 2;
                    int need = byteLen - (buffer.toString().length() - 6);
                    expectedLength = need;
                }
            } else if (dataValue.startsWith("55") && dataValue.length() < 8) {
                buffer = new StringBuilder();
                buffer.append(dataValue);
                expectedLength = 1;
            } else {
                return;
            }
            // A complete frame clears the buffer. Only a settings response ends the attempt with
            // success; other frames are dropped.
            if (expectedLength <= 0 && buffer != null) {
                byte[] completeData = HexCodec.hexToBytes(buffer.toString());
                buffer = null;
                if (SettingProtocol.isSettingResponse(completeData)) {
                    String content = ProtocolParser.INSTANCE.parseReturnSetting(HexCodec.bytesToHex(completeData));
                    notifySuccess(device, content);
                }
            }
        }

        /**
         * Fired 500 ms after discovery. It holds the callback so it can read the characteristic
         * chosen there, and it does nothing if the attempt has timed out or ended.
         */
        public class SettingsRequest implements Runnable {

            public final GattCallback callback;

            public SettingsRequest(GattCallback callback) {
                this.callback = callback;
            }

            @Override
            public void run() {
                if (device.isTimeout || !connecting) {
                    return;
                }
                // Arms the reply timeout before writing; the reply reaches handleReceived, and
                // notifySuccess then ends the attempt.
                startTimeout(TimeOut.SendGetDeviceSettingCommand, 2500);
                String cmd = SettingProtocol.buildGetSettingCommand();
                DebugLogKt.logDebug("发送数据 " + cmd);
                writeCharacteristicData(callback.characteristic, cmd);
            }
        }
    }
}
