/*
 * Connects to one BLE device, turns on notifications for matching characteristics, reads the
 * device's settings and then writes a new name, reporting each outcome to a listener on the main
 * thread. startConnect sets busy and arms a connect timeout; GattCallback then steps through
 * connection, service discovery, queued descriptor writes, a delayed settings query and the
 * reassembly of notified hex frames. Each stage stores a new shared timeOut, so an older
 * TimeoutTask finds itself stale and does nothing. postSuccess, postFail and postException each
 * end in reset, which clears busy and closes the gatt, and every callback checks busy and
 * device.isTimeout so that late events are ignored.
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

import client.android.yixiaotong.sdk.bluetooth.BluetoothDevice;
import client.android.yixiaotong.sdk.runnable.TimeOut;
import client.android.yixiaotong.sdk.runnable.listener.SettingNameListener;
import client.android.yixiaotong.sdk.utils.ClientException;

import com.mivitro.logassitant.DebugLogKt;

import app.executor.MainThreadExecutor;
import support.BleSupport;
import protocol.SettingProtocol;
import uuid.UuidMatcher;
import app.packet.ByteReader;
import codec.HexCodec;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

@TargetApi(18)
public class BleNameSetter {
    public BluetoothAdapter bluetoothAdapter;
    public BluetoothDevice device;
    public Context context;
    public BluetoothGatt gatt;
    public TextView logView;
    public SettingNameListener nameListener;
    public TimeOut timeOut;
    /**
     * True from startConnect until reset; while false, listener notifications and all GATT
     * callbacks are dropped.
     */
    public boolean busy;
    public String name;

    /**
     * Set during discovery for a 0000ffe1 notify characteristic; once true, later write-UUID
     * characteristics no longer replace writeChar.
     */
    public boolean ffe1Mode = false;

    public BluetoothGattCallback gattCallback = new GattCallback();

    public BleNameSetter(final Context context,final BluetoothAdapter bluetoothAdapter, final BluetoothDevice device,final String name) {
        this.context = context;
        this.bluetoothAdapter = bluetoothAdapter;
        this.device = device;
        this.name= name;
    }

    /**
     * Does nothing without a logView, and checks again on the main thread because setLogView may
     * clear it before the posted task runs.
     */
    public final void appendLog(final String string){
        if(logView ==null) return;
        MainThreadExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if(logView ==null) return;
                logView.append(string);
                logView.append("\n\n");
            }
        });
    }


    /**
     * The listener is told only while busy, so a second terminal post that arrives after reset is
     * silent; reset runs in finally even if the listener throws.
     */
    public final void postException(final ClientException exception){
        MainThreadExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try{
                    if(busy && nameListener !=null) nameListener.onBluetoothException(exception);
                }finally {
                    reset();
                }

            }
        });
    }

    public final void postFail(final BluetoothDevice device, final TimeOut timeOut){
        MainThreadExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try{
                    if(busy && nameListener !=null) nameListener.onFail(device,timeOut);
                }finally {
                    reset();
                }

            }
        });
    }

    /**
     * Unlike the other post methods, this one does not reset, so the session stays busy.
     */
    public final void postStart(final BluetoothDevice device){
        MainThreadExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if(busy && nameListener !=null) nameListener.onStart(device);
            }
        });
    }

    public final void postSuccess(final BluetoothDevice device){
        MainThreadExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try{
                    if(busy && nameListener !=null) nameListener.onSuccess(device);
                }finally {
                    reset();
                }
            }
        });
    }


    /**
     * Storing the new stage first makes any earlier TimeoutTask stale. The delay is never below
     * 1000 ms, so a request for 500 waits 1000.
     */
    public final void startTimeout(TimeOut timeOut,int duration){
        this.timeOut = timeOut;
        duration = Math.max(duration,1000);
        MainThreadExecutor.getInstance().executeDelayed(new TimeoutTask(timeOut),duration);
    }

    public class TimeoutTask implements Runnable {
        public TimeOut timeOut;
        public TimeoutTask(TimeOut timeOut){
            this.timeOut = timeOut;
        }

        @Override
        public void run() {
            if(!busy) return;
            // Fires only if no later stage has replaced timeOut since this task was scheduled;
            // compared by identity.
            if(BleNameSetter.this.timeOut!=this.timeOut) return;
            //设置超时已标志，如果定时任务运行时，已经有了后续的流程，则结束
            // 不再继续
            device.isTimeout =true;
            // isTimeout is set before the posted failure so that GATT callbacks arriving before
            // reset runs return early.
            postFail(device,this.timeOut);
        }
    }

    /**
     * Each call is wrapped separately so close still runs when disconnect throws; gatt becomes
     * null, which makes sendData a no-op.
     */
    public final void closeGatt(){
        if(gatt !=null){

            try{
                gatt.disconnect();
            }catch (Exception ex){
            }

            try{
                gatt.close();
            }catch (Exception ex){
            }

            gatt = null;
        }
    }

    public boolean isConnecting(){
        return busy;
    }

    public void setLogView(TextView logView) {
        this.logView = logView;
    }

    public void setNameListener(SettingNameListener nameListener) {
        this.nameListener = nameListener;
    }

    /**
     * Ignored while a session is busy. onStart is queued before the Bluetooth check, so on failure
     * the listener gets onStart and then onBluetoothException.
     */
    public void startConnect(){
        if(busy) return;
        busy = true;
        timeOut = null;
        postStart(device);

        if(BleSupport.isBluetoothEnabled(context) == false ||
                BleSupport.isBleSupported(context) == false ){
            postException(new ClientException("蓝牙不可用或不支持BLE"));
            return;
        }

        // Drops any previous connection before opening a new one.
        closeGatt();

        device.isTimeout = false;
        ffe1Mode = false;


        android.bluetooth.BluetoothDevice remoteDevice = bluetoothAdapter.getRemoteDevice(device.address);
        // Armed before connectGatt, so a connection that never reports fails with TimeOut.Connect.
        startTimeout(TimeOut.Connect,5000);
        gatt = remoteDevice.connectGatt(context,false,gattCallback);

    }

    /**
     * Runs on the main thread through the post methods; clearing isTimeout lets the next
     * startConnect begin clean.
     */
    public void reset(){
        busy = false;
        timeOut = null;
        device.isTimeout = false;
        closeGatt();
    }

    public class GattCallback extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            // Only a successful change to the connected state moves forward; errors and
            // disconnects are left for the pending timeout to report.
            if(status != BluetoothGatt.GATT_SUCCESS) return;
            if(newState != BluetoothGatt.STATE_CONNECTED) return;
            String address = gatt.getDevice().getAddress();
            if(address == null)  return;
            if(device == null || address.equals(device.address) == false) return;
            if(device.isTimeout || busy == false) return;

            // Clears the state of any earlier connection before discovery starts.
            writeChar =null;
            pendingDescriptors.clear();
            lastData = null;
            frameBuffer = null;
            startTimeout(TimeOut.Discover,8000);
            gatt.discoverServices();
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if(status != BluetoothGatt.GATT_SUCCESS) return;
            String address = gatt.getDevice().getAddress();
            if(address == null)  return;
            if(address.equals(device.address) == false) return;
            if(device.isTimeout || busy == false) return;

            List<BluetoothGattService> services = gatt.getServices();
            if (services != null) {
                for (BluetoothGattService gattService : services) {
                    List<BluetoothGattCharacteristic> characteristics = gattService.getCharacteristics();
                    if (characteristics == null) continue;
                    for (BluetoothGattCharacteristic characteristic : characteristics) {
                        //用于写的特征，获取到后保存起来。
                        if (characteristic != null && UuidMatcher.isWriteUuid(characteristic.getUuid().toString()) && ffe1Mode == false) {
                            // A write-UUID characteristic becomes writeChar unless ffe1Mode is
                            // set, and gets no notification setup.
                            this.writeChar = characteristic;
                            continue;
                        } else if (characteristic != null && UuidMatcher.isNotifyUuid(characteristic.getUuid().toString())) {
                            // A notify characteristic that is alone in its service also serves as
                            // writeChar; with exactly three services, one whose UUID starts
                            // 0000ffe1 becomes writeChar and sets ffe1Mode.
                            if (characteristics.size() == 1) {
                                this.writeChar = characteristic;
                            }
                            if (services.size() == 3 && characteristic.getUuid().toString().startsWith("0000ffe1")) {
                                ffe1Mode = true;
                                this.writeChar = characteristic;
                            }
                        } else {
                            continue;
                        }

                        // CCCD descriptors are queued only when the local notification flag is
                        // accepted; they get the NOTIFY value if supported, else INDICATE, and are
                        // queued unchanged if neither property is set.
                        if (gatt.setCharacteristicNotification(characteristic, true) == true) {
                            List<BluetoothGattDescriptor> descriptors = characteristic.getDescriptors();
                            if (descriptors == null || descriptors.size() <= 0) continue;
                            for (BluetoothGattDescriptor descriptor : descriptors) {
                                //使用NOTIFY或INDICATE方式
                                if (descriptor != null && BleConnection.CCCD_UUID.equals(descriptor.getUuid())) {
                                    if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                                        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                                    } else if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0) {
                                        descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                                    }
                                    pendingDescriptors.add(descriptor);
                                }
                            }
                        }
                    }
                }
            }
            // Descriptor writes go out one at a time; each completion sends the next.
            writeNextDescriptor(gatt);

            //扫描完特征后，延迟一段时间再发送获取设置的命令。
            if(writeChar != null) {
                // The 500 ms delay lets the queued descriptor writes run first; if no writeChar
                // was found nothing is sent and the Discover timeout fails the session.
                MainThreadExecutor.getInstance().executeDelayed(new SettingQueryTask(), 500L);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            String address = gatt.getDevice().getAddress();
            if(address == null)  return;
            if(address.equals(device.address) == false) return;
            if(device.isTimeout || busy == false) return;

            onDataReceived(characteristic.getValue());
        }

        /**
         * lastData blocks repeats, remaining counts hex characters still expected, and frameBuffer
         * holds the frame being built as hex.
         */
        public byte[] lastData = null;
        public int remaining =0;
        public StringBuilder frameBuffer;
        public BluetoothGattCharacteristic writeChar;
        private final LinkedList<BluetoothGattDescriptor> pendingDescriptors = new LinkedList<BluetoothGattDescriptor>();
        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // The status is not checked, so the next descriptor is written even after a failed
            // write.
            if(device.isTimeout || busy == false) return;
            writeNextDescriptor(gatt);
        }

        private void writeNextDescriptor(BluetoothGatt gatt){
            // poll returns null once the queue is empty, which ends the chain.
            BluetoothGattDescriptor next = pendingDescriptors.poll();
            if(next != null) gatt.writeDescriptor(next);
        }


        /**
         * A packet byte-equal to the one before it is ignored. Packets are handled as hex strings
         * and joined into one frame before parsing.
         */
        public final void onDataReceived(byte[] data){
            if(lastData !=null && Arrays.equals(lastData,data)) return;
            lastData = data;

            String strData = HexCodec.bytesToHex(data);
            DebugLogKt.logDebug("接受数据 "+ strData);
            // Header case: the fourth byte (hex characters 6 to 8) is the frame length. If it
            // reads as 5 and the packet is "5500010512345678" (16 characters), remaining = (5+1)*2
            // - (16-6) = 2, so one more byte is awaited.
            if (strData.startsWith("550001") && strData.length() >= 8) {
                //成批数据读取。
                frameBuffer = new StringBuilder();
                //重新读取长度,但是要去掉包头的长度。
                frameBuffer.append(strData);
                byte[] src = HexCodec.hexToBytes(strData.substring(6, 8));

                byte[] buffer = new byte[4];
                // Right-aligns the single length byte in four bytes so ByteReader.readInt can read
                // it as a whole int.
                System.arraycopy(src, 0, buffer, 4 - src.length, src.length);
                //这里读出的，是整体包的加上校验码的长度。
                int length = ByteReader.readInt(buffer, 0);
                remaining = (length+1)*2 - (strData.length()-6);

            } else if (frameBuffer != null && frameBuffer.toString().length() >= 8) {
                //把读取到字符串，放到frameBuffer里。
                frameBuffer.append(strData);

                // A continuation subtracts its hex length; a negative result also counts as
                // complete.
                remaining = remaining-strData.length();

            } else if (frameBuffer != null && frameBuffer.toString().length() < 8){
                // The header arrived split across packets; once at least 8 characters are
                // buffered, remaining is worked out as in the header case.
                frameBuffer.append(strData);

                //如果数据已经足够是8，那么就前4个字节的其中两个。
                if(frameBuffer.toString().length()>=8){
                    byte[] src = HexCodec.hexToBytes(frameBuffer.toString().substring(6, 8));
                    byte[] buffer = new byte[4];
                    System.arraycopy(src, 0, buffer, 4 - src.length, src.length);
                    //这里读出的，是整体包的加上校验码的长度。
                    int length = ByteReader.readInt(buffer, 0);
                    remaining = (length+1)*2 - (frameBuffer.toString().length()-6);
                }
            } else if(strData.startsWith("55") && strData.length()<8){
                // A short packet starting with 55 may be the start of a split header; remaining =
                // 1 keeps the code waiting for more.
                frameBuffer = new StringBuilder();
                frameBuffer.append(strData);
                remaining = 1;
            } else {
                // Data outside any frame is dropped.
                return;
            }
            if (remaining > 0) return;
            if(frameBuffer !=null){
                byte[] dst = HexCodec.hexToBytes(frameBuffer.toString());
                // Cleared before parsing so the next packet starts a new frame.
                frameBuffer = null;
                //连续帧，拼足长度后，再人工处理。
                if(SettingProtocol.isSettingResponse(dst)){
                    SettingProtocol.parseSettings(dst);


                    //开始计时
                    startTimeout(TimeOut.WriteSetting, 3500);
                    int length = name.length();


                    //写 基本参数
                    if (length == 10) {
                        String command = SettingProtocol.buildSetNameCommand(name);
                        sendData(writeChar, command);
                    }

                }

                else if(SettingProtocol.isWriteResponse(dst)){
                    // Both results end the session, since postSuccess and postFail reset.
                    if(SettingProtocol.isWriteSuccess(dst)){
                        postSuccess(device);
                    }else{
                        postFail(device,TimeOut.FailSetName);
                    }

                }

            }


        }

        /**
         * Guards are checked again because the session may have failed during the 500 ms delay.
         */
        public class SettingQueryTask implements Runnable{
            @Override
            public void run() {
                if(device.isTimeout || busy == false) return;
                startTimeout(TimeOut.SendGetDeviceSettingCommand,1500);
                String settingProtccol = SettingProtocol.buildGetSettingCommand();
                sendData(writeChar,settingProtccol);
            }
        }
    }

    /**
     * Silent when gatt is null (after reset) or when no writeChar was found. The hex string is
     * written without waiting for a response.
     */
    public final void sendData(BluetoothGattCharacteristic characteristic, String data){
        if(gatt == null) return;
        if(characteristic == null) return;
        DebugLogKt.logDebug("发送数据 "+ data);
        byte[] command = HexCodec.hexToBytes(data);
        characteristic.setValue(command);
        characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        gatt.writeCharacteristic(characteristic);
    }
}
