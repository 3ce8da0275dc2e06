/*
 * Runs one BLE session that writes settings to a device. connect() opens a GATT link, and
 * GattCallback then discovers services, picks a characteristic to write to and enables
 * notifications. DelayedSettingRequest asks the device for its current settings, and
 * onDataReceived joins notification fragments into frames; a settings response is turned into a
 * write command, and the answer to that write ends the session. Each stage arms a TimeOut tag, and
 * a TimeoutTask fails the session only if its tag is still the armed one when it fires. Listener
 * calls are posted to the main thread, and the end-of-session notify calls run finish(), which
 * clears busy and closes the GATT.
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
import android.widget.TextView;

import app.executor.MainThreadExecutor;

import client.android.yixiaotong.sdk.bluetooth.BluetoothDevice;
import client.android.yixiaotong.sdk.runnable.TimeOut;
import client.android.yixiaotong.sdk.runnable.listener.SettingListener;
import client.android.yixiaotong.sdk.utils.ClientException;

import com.mivitro.logassitant.DebugLogKt;

import app.packet.ByteReader;
import codec.HexCodec;
import protocol.SettingProtocol;
import support.BleSupport;
import uuid.UuidMatcher;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

@TargetApi(18)
public class BleSettingConnector {

    public TextView logView;
    public SettingListener listener;
    public Context context;
    /**
     * True from connect() until finish(); every posted notify runnable and timeout task checks it,
     * so callbacks arriving after finish() are dropped.
     */
    public boolean busy;
    public BluetoothAdapter adapter;
    public BluetoothDevice device;
    public BluetoothGatt gatt;
    public String deviceCode;
    public long startTime;
    /**
     * The stage currently armed; armTimeout overwrites it, so a TimeoutTask from an earlier stage
     * finds a mismatch and does nothing.
     */
    public TimeOut timeout;
    /**
     * Once set, write-UUID matches can no longer replace the chosen characteristic during a
     * discovery pass; connect() resets it for each run.
     */
    public boolean serviceFound = false;
    public BleSettingConnector(Context context, BluetoothAdapter adapter, BluetoothDevice device, String deviceCode, long startTime) {
        this.context = context;
        this.adapter = adapter;
        this.device = device;
        this.deviceCode = deviceCode;
        this.startTime = startTime;
    }

    public boolean isRunning() {
        return busy;
    }

    public void setLogView(TextView textView) {
        logView = textView;
    }

    public void setListener(SettingListener listener) {
        this.listener = listener;
    }

    /**
     * A second call while a run is active is ignored; the failure paths report through
     * notifyException, whose finish() clears busy again.
     */
    public void connect() {
        if (busy) {
            return;
        }
        busy = true;
        timeout = null;
        notifyStart(device);
        if (SettingProtocol.isParamsReady()) {
            if (!BleSupport.isBluetoothEnabled(context) || !BleSupport.isBleSupported(context)) {
                notifyException(new ClientException("\u84dd\u7259\u4e0d\u53ef\u7528\u6216\u4e0d\u652f\u6301BLE"));
            } else {
                // Any GATT left from an earlier run is dropped, and isTimeout is reset so that
                // callbacks for this device are accepted again.
                close();
                device.isTimeout = false;
                serviceFound = false;
                android.bluetooth.BluetoothDevice bluetoothDevice = adapter.getRemoteDevice(device.address);
                TimeOut timeOut = TimeOut.Connect;
                // The Connect stage gets 5000 ms and is armed before connectGatt, so a fast
                // connection callback that arms Discover always supersedes it.
                armTimeout(timeOut, 5000);
                gatt = bluetoothDevice.connectGatt(context, false, gattCallback);
            }
        } else {
            notifyException(new ClientException("\u8981\u5148\u8bfb\u53d6\u53c2\u6570\u6210\u529f\u540e\u624d\u80fd\u5199\u5165\u53c2\u6570"));
        }
    }

    /**
     * Called in the finally block of each ending notify, so the session resets even when no
     * listener is set or busy was already false.
     */
    public void finish() {
        busy = false;
        timeout = null;
        device.isTimeout = false;
        close();
    }

    /**
     * Each call is guarded separately so a throwing disconnect still lets close run; nulling gatt
     * turns later writeValue calls into no-ops.
     */
    public final void close() {
        if (gatt != null) {
            try {
                gatt.disconnect();
            } catch (Exception e) {
                // ignore
            }
            try {
                gatt.close();
            } catch (Exception e) {
                // ignore
            }
            gatt = null;
        }
    }

    /**
     * str is hex text decoded to raw bytes; nothing is sent while disconnected or before a
     * characteristic has been chosen.
     */
    public final void writeValue(BluetoothGattCharacteristic characteristic, String str) {
        if (gatt == null || characteristic == null) {
            return;
        }
        DebugLogKt.logDebug("\u53d1\u9001\u6570\u636e " + str);
        byte[] decode = HexCodec.hexToBytes(str);
        characteristic.setValue(decode);
        // Write type 2 is WRITE_TYPE_DEFAULT, a write that expects a response from the device.
        characteristic.setWriteType(2);
        gatt.writeCharacteristic(characteristic);
    }

    /**
     * logView is checked again inside the runnable because it may be cleared between posting and
     * running.
     */
    public final void appendLog(String str) {
        if (logView == null) {
            return;
        }
        MainThreadExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (logView == null) {
                    return;
                }
                logView.append(str);
                logView.append("\n\n");
            }
        });
    }

    /**
     * Unlike the other notify methods, this one does not call finish(), because it marks the start
     * of a session.
     */
    public final void notifyStart(final BluetoothDevice device) {
        MainThreadExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (!busy || listener == null) {
                    return;
                }
                listener.onStart(device);
            }
        });
    }

    public final void notifyFail(final BluetoothDevice device, final TimeOut timeOut) {
        MainThreadExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!busy || listener == null) {
                        return;
                    }
                    listener.onFail(device, timeOut);
                } finally {
                    finish();
                }
            }
        });
    }

    public final void notifyException(final ClientException ex) {
        MainThreadExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!busy || listener == null) {
                        return;
                    }
                    listener.onBluetoothException(ex);
                } finally {
                    finish();
                }
            }
        });
    }

    public final void notifySuccess(final BluetoothDevice device) {
        MainThreadExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!busy || listener == null) {
                        return;
                    }
                    listener.onSuccess(device);
                } finally {
                    finish();
                }
            }
        });
    }

    /**
     * The delay is clamped to at least 1000 ms, so 500 becomes 1000 while 2500 stays 2500.
     */
    public final void armTimeout(TimeOut timeOut, int i) {
        timeout = timeOut;
        MainThreadExecutor.getInstance().executeDelayed(new TimeoutTask(timeOut), Math.max(i, 1000));
    }

    public class TimeoutTask implements Runnable {
        public TimeOut expected;

        public TimeoutTask(TimeOut expected) {
            this.expected = expected;
        }

        @Override
        public void run() {
            if (!busy) {
                return;
            }
            // Identity check on the enum tag: when Connect is armed and a connection then arms
            // Discover, the Connect task still fires at 5 s but sees Discover and returns.
            if (expected == timeout) {
                // Marks the device so that later GATT callbacks are ignored until finish() resets
                // the flag.
                device.isTimeout = true;
                notifyFail(device, expected);
            }
        }
    }

    public class GattCallback extends BluetoothGattCallback {
        /**
         * Hex text of the frame being assembled; null when no frame is in progress.
         */
        public StringBuilder receiveBuffer;
        public byte[] lastData = null;
        /**
         * Hex characters still missing from the current frame; the frame is complete once this
         * reaches zero or below.
         */
        public int remaining = 0;
        public BluetoothGattCharacteristic characteristic;
        /**
         * Android allows only one descriptor write in flight, so notification descriptors are
         * queued and written one at a time.
         */
        private final LinkedList<BluetoothGattDescriptor> descriptorQueue = new LinkedList<BluetoothGattDescriptor>();

        public GattCallback() {
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            // newState 2 is STATE_CONNECTED; disconnects and failed statuses are not handled here
            // and are left to the armed timeout.
            if (status == BluetoothGatt.GATT_SUCCESS && newState == 2) {
                String address = gatt.getDevice().getAddress();
                if (address == null) {
                    return;
                }
                BluetoothDevice currentDevice = device;
                if (currentDevice != null) {
                    currentDevice = device;
                    // Ignores callbacks for another address, for a run that has timed out, or for
                    // one that has already finished.
                    if (address.equals(currentDevice.address) && !device.isTimeout && busy) {
                        // The characteristic and the last packet are cleared so that neither
                        // from an earlier connection is reused.
                        characteristic = null;
                        lastData = null;
                        TimeOut timeOut = TimeOut.Discover;
                        // Discovery gets 8000 ms before the session fails with the Discover tag.
                        armTimeout(timeOut, 8000);
                        gatt.discoverServices();
                    }
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                String address = gatt.getDevice().getAddress();
                if (address == null) {
                    return;
                }
                BluetoothDevice currentDevice = device;
                if (!address.equals(currentDevice.address)) {
                    return;
                }
                if (device.isTimeout) {
                    return;
                }
                if (busy) {
                    // Cleared so that descriptors from an earlier discovery are not written again.
                    descriptorQueue.clear();
                    List<BluetoothGattService> services = gatt.getServices();
                    if (services != null) {
                        for (BluetoothGattService service : services) {
                            List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();
                            if (characteristics != null) {
                                for (BluetoothGattCharacteristic c : characteristics) {
                                    // Unless serviceFound is set, each write-UUID match replaces
                                    // the target, so the last one found wins, and continue skips
                                    // notification setup for it.
                                    if (c != null && UuidMatcher.isWriteUuid(c.getUuid().toString()) && !serviceFound) {
                                        characteristic = c;
                                        continue;
                                    }
                                    if (c != null && UuidMatcher.isNotifyUuid(c.getUuid().toString())) {
                                        // A notify characteristic that is alone in its service
                                        // also becomes the write target.
                                        if (characteristics.size() == 1) {
                                            characteristic = c;
                                        }
                                        // With exactly three services, a notify characteristic
                                        // whose UUID starts with 0000ffe1 becomes the target and
                                        // locks it through serviceFound.
                                        if (services.size() == 3 && c.getUuid().toString().startsWith("0000ffe1")) {
                                            serviceFound = true;
                                            characteristic = c;
                                        }
                                        // The descriptor is queued only when local notification
                                        // was enabled; notify takes precedence over indicate when
                                        // both properties are set.
                                        if (gatt.setCharacteristicNotification(c, true)) {
                                            List<BluetoothGattDescriptor> descriptors = c.getDescriptors();
                                            if (descriptors != null && descriptors.size() > 0) {
                                                for (BluetoothGattDescriptor desc : descriptors) {
                                                    if (desc != null && BleConnection.CCCD_UUID.equals(desc.getUuid())) {
                                                        if ((c.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                                                            desc.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                                                        } else if ((c.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0) {
                                                            desc.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                                                        }
                                                        descriptorQueue.add(desc);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Starts the descriptor chain; the remaining writes are driven from
                    // onDescriptorWrite.
                    writeNextDescriptor(gatt);
                    if (characteristic != null) {
                        // The settings request is delayed 500 ms; without a characteristic no
                        // request is sent and the Discover timeout ends the session.
                        MainThreadExecutor.getInstance().executeDelayed(new DelayedSettingRequest(), 500L);
                    }
                }
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
            // The status is not checked, so the next queued descriptor is written whether or not
            // this one succeeded.
            writeNextDescriptor(gatt);
        }

        /**
         * Skips descriptors whose write could not start and stops at the first one accepted,
         * leaving the rest for the next callback.
         */
        private void writeNextDescriptor(BluetoothGatt gatt) {
            BluetoothGattDescriptor next;
            while ((next = descriptorQueue.poll()) != null) {
                if (gatt.writeDescriptor(next)) {
                    return;
                }
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            String address = gatt.getDevice().getAddress();
            if (address == null) {
                return;
            }
            BluetoothDevice currentDevice = device;
            if (address.equals(currentDevice.address)) {
                if (device.isTimeout) {
                    return;
                }
                if (busy) {
                    onDataReceived(characteristic.getValue());
                }
            }
        }

        public final void onDataReceived(byte[] data) {
            // An identical consecutive packet is dropped, even if the device really sent it twice.
            // lastData is cleared on each connection.
            if (lastData != null && Arrays.equals(lastData, data)) {
                return;
            }
            lastData = data;
            String rawHex = HexCodec.bytesToHex(data);
            String logMessage = "\u63a5\u53d7\u6570\u636e " + rawHex;
            DebugLogKt.logDebug(logMessage);
            // The fourth byte of a frame holds its length; remaining counts the hex chars still missing
            if (rawHex.startsWith("550001") && rawHex.length() >= 8) {
                receiveBuffer = new StringBuilder();
                receiveBuffer.append(rawHex);
                // Worked example: a 20-byte packet (40 hex chars) with length byte 0x20 = 32 gives
                // totalHexLen 66 and remaining 66 - 34 = 32; a second 40-char packet leaves -8,
                // which completes the frame.
                String hexLengthByte = rawHex.substring(6, 8);
                byte[] lengthBytes = HexCodec.hexToBytes(hexLengthByte);
                // The single length byte goes into the last slot of a four-byte array so
                // ByteReader.readInt can read it as an int.
                byte[] paddedLength = new byte[4];
                System.arraycopy(lengthBytes, 0, paddedLength, 4 - lengthBytes.length, lengthBytes.length);
                int frameLength = ByteReader.readInt(paddedLength, 0);
                int totalHexLen = (frameLength + 1) * 2;
                remaining = (totalHexLen - (rawHex.length() - 6));
            } else if (receiveBuffer != null && receiveBuffer.toString().length() >= 8) {
                receiveBuffer.append(rawHex);
                remaining -= rawHex.length();
            } else if (receiveBuffer != null && receiveBuffer.toString().length() < 8) {
                receiveBuffer.append(rawHex);
                if (receiveBuffer.toString().length() >= 8) {
                    String bufferHex = receiveBuffer.toString();
                    String hexLengthByte = bufferHex.substring(6, 8);
                    byte[] lengthBytes = HexCodec.hexToBytes(hexLengthByte);
                    byte[] paddedLength = new byte[4];
                    System.arraycopy(lengthBytes, 0, paddedLength, 4 - lengthBytes.length, lengthBytes.length);
                    int frameLength = ByteReader.readInt(paddedLength, 0);
                    int totalHexLen = (frameLength + 1) * 2;
                    bufferHex = receiveBuffer.toString();
                    remaining = (totalHexLen - (bufferHex.length() - 6));
                }
            } else {
                // With no frame in progress, a new buffer starts only from a packet that begins
                // with 55 and is shorter than 4 bytes; any other packet is dropped.
                if (!rawHex.startsWith("55") || rawHex.length() >= 8) {
                    return;
                }
                receiveBuffer = new StringBuilder();
                receiveBuffer.append(rawHex);
                // Set to 1 so the check below waits for more data until the length byte is known.
                remaining = 1;
            }
            if (remaining > 0 || receiveBuffer == null) {
                return;
            }
            // The whole buffer is decoded, including any bytes beyond the declared length.
            byte[] frameBytes = HexCodec.hexToBytes(receiveBuffer.toString());
            // Cleared so the next packet that starts a frame opens a new buffer.
            receiveBuffer = null;

            if (SettingProtocol.isSettingResponse(frameBytes)) {
                SettingProtocol.parseSettings(frameBytes);
                TimeOut timeOut = TimeOut.WriteSetting;
                // The WriteSetting stage is armed before the command is sent, so a quick reply is
                // still covered by a timeout that matches.
                armTimeout(timeOut, 3500);
                // Made of 4 header hex chars, deviceCode, "00", the 10-digit local time, the tail
                // and "0E0F"; to reach 32 characters, deviceCode and the tail together must be 12
                // hex characters.
                String writeCommand = SettingProtocol.getDeviceHeader(frameBytes).substring(0, 4) +
                        deviceCode + "00" +
                        new SimpleDateFormat("yyMMddHHmm", Locale.US).format(Calendar.getInstance().getTime()) +
                        SettingProtocol.getDeviceTail(frameBytes) + "0E0F";
                if (writeCommand.trim().length() != 32) {
                    DebugLogKt.logDebug("Setting \u53c2\u6570\u957f\u5ea6\u5f02\u5e38\uff01");
                    notifyFail(device, TimeOut.LengthIllegal);
                } else {
                    // The trimmed 32-character command is wrapped by buildFrame along with the
                    // fixed "00000000" argument.
                    String writeData = SettingProtocol.buildFrame(writeCommand.trim(), "00000000");
                    writeValue(characteristic, writeData);
                }
            } else if (SettingProtocol.isWriteResponse(frameBytes)) {
                if (SettingProtocol.isWriteSuccess(frameBytes)) {
                    notifySuccess(device);
                    // notifySuccess only posts work, so the params-ready flag is cleared before
                    // the listener runs.
                    SettingProtocol.setParamsReady(false);
                } else {
                    DebugLogKt.logDebug("Setting \u8bbe\u7f6e\u53c2\u6570\u5931\u8d25\uff01");
                    // A write response without success ends the session with the FailSet tag.
                    notifyFail(device, TimeOut.FailSet);
                }
            }
        }

        // Requests the device settings once the services have been discovered
        public class DelayedSettingRequest implements Runnable {

            public DelayedSettingRequest() {
            }

            @Override
            public void run() {
                // Skips the request if the session timed out or finished during the 500 ms delay.
                if (device.isTimeout || !busy) {
                    return;
                }
                // The device has 2500 ms to answer the settings request before the session fails.
                armTimeout(TimeOut.SendGetDeviceSettingCommand, 2500);
                final String settingsCommand = SettingProtocol.buildGetSettingCommand();
                writeValue(characteristic, settingsCommand);
            }
        }

    }

    /**
     * One callback instance serves every connect(), so receiveBuffer carries over between runs.
     */
    public BluetoothGattCallback gattCallback = new GattCallback();
}
