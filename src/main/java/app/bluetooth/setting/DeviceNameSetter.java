/*
 * Changes the name of one BLE device through a two-step exchange over a SmoothBluetooth link.
 * start() opens the link; once the target address connects, the device's current settings are
 * requested, the reply frame is reassembled from notifications and parsed, and a set-name command
 * is sent whose reply decides success or failure. Every step arms a fresh time-out in
 * currentTimeOut, so only the newest step can time out. Results reach the SettingNameListener on
 * the main-thread executor, and each terminal result calls reset(), which clears running and
 * closes the link.
 */
package app.bluetooth.setting;

import android.annotation.TargetApi;
import android.content.Context;
import android.widget.TextView;

import client.android.yixiaotong.sdk.bluetooth.BluetoothDevice;
import client.android.yixiaotong.sdk.bluetooth.socket.SmoothBluetooth;
import client.android.yixiaotong.sdk.runnable.TimeOut;
import client.android.yixiaotong.sdk.runnable.listener.SettingNameListener;
import client.android.yixiaotong.sdk.utils.ClientException;

import com.mivitro.logassitant.DebugLogKt;

import java.util.Arrays;

import support.BleSupport;
import connection.ConnectionInfo;
import app.executor.MainThreadExecutor;
import protocol.SettingProtocol;
import app.packet.ByteReader;
import codec.HexCodec;

@TargetApi(18)
public class DeviceNameSetter {
    public Context context;
    public BluetoothDevice targetDevice;
    public SmoothBluetooth bluetooth;
    public String deviceName;
    /**
     * Set by start() and cleared only by reset(); each posted callback re-checks it when it runs,
     * so results that arrive after a reset are dropped.
     */
    public boolean running;
    public SettingNameListener nameListener;
    /**
     * Identity of the most recently scheduled time-out; a TimeOutTask fires only while it still
     * matches.
     */
    public TimeOut currentTimeOut;
    public TextView logView;

    public DeviceNameSetter(Context context, BluetoothDevice targetDevice, String deviceName) {
        this.context = context;
        this.targetDevice = targetDevice;
        this.deviceName = deviceName;
    }

    public boolean isRunning() {
        return running;
    }

    public void setLogView(TextView logView) {
        this.logView = logView;
    }

    public void setNameListener(SettingNameListener nameListener) {
        this.nameListener = nameListener;
    }

    /**
     * The early null check skips posting; the check inside the runnable covers a log view cleared
     * before the runnable runs.
     */
    public final void appendLog(final String text) {
        if (logView == null) return;

        MainThreadExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (logView == null) return;
                logView.append(text);
                logView.append("\n\n");
            }
        });
    }

    /**
     * Carries the time-out it was scheduled for, so scheduling a later step makes earlier tasks
     * harmless.
     */
    public class TimeOutTask implements Runnable {
        public TimeOut expectedTimeOut;

        public TimeOutTask(TimeOut expectedTimeOut) {
            this.expectedTimeOut = expectedTimeOut;
        }

        @Override
        public void run() {
            if (!running) return;
            // Only fire if no later step has replaced the pending time-out
            if (expectedTimeOut == currentTimeOut) {
                // The flag makes onConnected and onDataReceived ignore traffic before the posted
                // failure's reset clears it.
                targetDevice.isTimeout = true;
                postFailure(targetDevice, expectedTimeOut);
            }
        }
    }

    /**
     * Unlike the other post methods this does not reset, because the run continues after the start
     * notice.
     */
    public final void postStart(final BluetoothDevice device) {
        MainThreadExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (running && nameListener != null) {
                    nameListener.onStart(device);
                }
            }
        });
    }

    /**
     * timeOut is null when the device answers the write with a failure rather than going silent.
     */
    public final void postFailure(final BluetoothDevice device, final TimeOut timeOut) {
        MainThreadExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (running && nameListener != null) {
                        nameListener.onFail(device, timeOut);
                    }
                } finally {
                    // The finally ensures a throwing listener still ends the run and closes the
                    // link.
                    reset();
                }
            }
        });
    }

    public final void postSuccess(final BluetoothDevice device) {
        MainThreadExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (running && nameListener != null) {
                        nameListener.onSuccess(device);
                    }
                } finally {
                    reset();
                }
            }
        });
    }

    public final void postException(final ClientException exception) {
        MainThreadExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (running && nameListener != null) {
                        nameListener.onBluetoothException(exception);
                    }
                } finally {
                    reset();
                }
            }
        });
    }

    /**
     * Storing the time-out before posting its task is what invalidates any older pending task.
     */
    public final void scheduleTimeOut(TimeOut timeOut, int delay) {
        currentTimeOut = timeOut;
        // Delays below one second are raised to it: 500 becomes 1000, while 1500 and 5000 stay as
        // given.
        MainThreadExecutor.getInstance().executeDelayed(new TimeOutTask(timeOut), Math.max(delay, 1000));
    }

    /**
     * Each shutdown call has its own try, so one throwing does not skip the others.
     */
    public final void closeBluetooth() {
        if (bluetooth == null) {
            return;
        }

        try {
            bluetooth.o();
        } catch (Exception e) {
        }

        try {
            bluetooth.v();
        } catch (Exception e) {
        }

        try {
            bluetooth.L();
        } catch (Exception e) {
        }

        // Clearing the field makes repeated calls, such as start() followed by reset(), no-ops.
        bluetooth = null;
    }

    public SmoothBluetooth.Listener bluetoothListener = new SmoothBluetooth.Listener() {
        // Cleared on each connection so the first notification is never taken for a duplicate.
        public byte[] lastData = null;

        @Override
        public void onConnected(ConnectionInfo info) {
            String realAddress = info.getAddress();
            if (realAddress == null) {
                return;
            }

            // Connections to other addresses, or arriving after a time-out or stop, are ignored.
            if (targetDevice != null && realAddress.equals(targetDevice.address) && !targetDevice.isTimeout && running) {
                lastData = null;
                // Replaces the Connect time-out, so that task no longer fires.
                scheduleTimeOut(TimeOut.SendGetDeviceSettingCommand, 1500);
                String cmd = SettingProtocol.buildGetSettingCommand();
                bluetooth.F(HexCodec.hexToBytes(cmd));
            }
        }

        // Hex characters of the current frame not yet received; zero or below means the frame is
        // complete.
        public int remainLength = 0;
        public StringBuilder dataCollector;

        // Reassembles a response frame that may arrive split over several notifications
        private void handleData(byte[] eomBytes) {
            // Drops a notification identical to the previous one while no frame is being
            // collected.
            if (dataCollector == null && lastData != null && Arrays.equals(lastData, eomBytes)) {
                return;
            }
            lastData = eomBytes;

            String dataHex = HexCodec.bytesToHex(eomBytes);
            DebugLogKt.logDebug("接受数据 " + dataHex);

            // A header starts a new frame and discards any partly collected one; the length check
            // keeps substring(6, 8) in range.
            if (dataHex.startsWith("550001") && dataHex.length() >= 8) {
                dataCollector = new StringBuilder();
                dataCollector.append(dataHex);

                String dataLengthHex = dataHex.substring(6, 8);
                byte[] dataLengthBytes = HexCodec.hexToBytes(dataLengthHex);

                // The single length byte goes into the last slot of a zeroed four-byte buffer for
                // ByteReader.readInt.
                byte[] dataFixedLengthBytes = new byte[4];
                System.arraycopy(dataLengthBytes, 0, dataFixedLengthBytes, dataFixedLengthBytes.length - dataLengthBytes.length, dataLengthBytes.length);

                int dataLength = ByteReader.readInt(dataFixedLengthBytes, 0);
                // Hex characters still to come, counted from character 6 on. Example: length byte
                // 0x10 and a 20-character first chunk leave (16+1)*2 - 14 = 20 characters.
                remainLength = (dataLength + 1) * 2 - (dataHex.length() - 6);
            } else if (dataCollector == null) {
                // A non-header chunk with no frame in progress cannot be placed, so it is dropped.
                return;
            } else {
                dataCollector.append(dataHex);
                remainLength -= dataHex.length();
            }

            // Surplus characters beyond the declared length stay in the collected frame.
            if (remainLength <= 0 && dataCollector != null) {
                byte[] realDataBytes = HexCodec.hexToBytes(dataCollector.toString());
                // Cleared before dispatch so the next notification starts fresh and duplicate
                // filtering resumes.
                dataCollector = null;

                if (SettingProtocol.isSettingResponse(realDataBytes)) {
                    SettingProtocol.parseSettings(realDataBytes);

                    // The settings reply is the trigger for the write; the new time-out supersedes
                    // SendGetDeviceSettingCommand.
                    scheduleTimeOut(TimeOut.WriteSetting, 1500);
                    String cmd = SettingProtocol.buildSetNameCommand(deviceName);
                    bluetooth.F(HexCodec.hexToBytes(cmd));
                } else if (SettingProtocol.isWriteResponse(realDataBytes)) {
                    boolean isSuccess = SettingProtocol.isWriteSuccess(realDataBytes);
                    if (isSuccess) {
                        postSuccess(targetDevice);
                    } else {
                        // A complete frame of any other kind gets no reply here, leaving the
                        // pending time-out to end the run.
                        postFailure(targetDevice, null);
                    }
                }
            }
        }

        @Override
        public void onDataReceived(byte[] buffer) {
            // Ends processing as soon as a time-out fires, even before its posted failure has
            // reset the run.
            if (targetDevice.isTimeout || !running) {
                return;
            }

            handleData(buffer);
        }

        @Override
        public void onDeviceFound(ConnectionInfo info) {
        }

        @Override
        public void onDiscoveryStarted() {
        }

        @Override
        public void onDiscoveryFinished() {
        }

        @Override
        public void onConnecting(ConnectionInfo info) {
        }

        @Override
        public void onDisconnected() {
        }

        @Override
        public void onConnectionFailed(ConnectionInfo info) {
        }

        @Override
        public void onBluetoothNotSupported() {
        }

        @Override
        public void onBluetoothNotEnabled() {
        }
    };

    /**
     * A second call while running is ignored; only reset(), reached through a posted result,
     * allows a new run.
     */
    public void start() {
        if (running) {
            return;
        }
        running = true;
        currentTimeOut = null;
        // The start notice is posted before the capability checks, so a failing check yields
        // onStart followed by onBluetoothException.
        postStart(targetDevice);

        if (!BleSupport.isBluetoothEnabled(context) || !BleSupport.isDeviceSupported(context, targetDevice.address)) {
            postException(new ClientException("蓝牙不可用或不支持BLE"));
            return;
        }

        // Closes any earlier link and clears a stale time-out flag that would make onConnected
        // ignore the device.
        closeBluetooth();
        targetDevice.isTimeout = false;
        // The connect step gets five seconds; later steps get 1.5 seconds each.
        scheduleTimeOut(TimeOut.Connect, 5000);
        bluetooth = new SmoothBluetooth(context, bluetoothListener);
        bluetooth.r(new ConnectionInfo(targetDevice.name, targetDevice.address, true));
    }

    /**
     * Clearing currentTimeOut and running stops any pending TimeOutTask from firing after the run
     * ends.
     */
    public void reset() {
        running = false;
        currentTimeOut = null;
        targetDevice.isTimeout = false;
        closeBluetooth();
    }
}
