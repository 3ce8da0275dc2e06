package bluetooth2;

import bluetooth.ConnectOptions;
import client.android.yixiaotong.sdk.bluetooth.BluetoothDevice;
import client.android.yixiaotong.sdk.runnable.TimeOut;
import client.android.yixiaotong.sdk.utils.ClientException;

/**
 * Bluetooth sdk callback class
 */
public abstract class BluetoothCallback {

    //------------------------ part1 must be implemented callback

    /**
     * callback:device connected, verify it with the given options
     * @param device connected device
     * @param cfg connect options
     */
    public abstract boolean authenticate(BluetoothDevice device, ConnectOptions cfg);


    //------------------------ part2 further callbacks

    /**
     * timeout check
     * @param duration elapsed time
     */
    public abstract boolean checkTimeout(long duration);

    /**
     * error return
     * exception thrown in process
     * @param e
     */
    public void onError(ClientException e){}

    /**
     * On timeout
     * @param device current device
     * @param timeout timeout info
     * @param code code
     */
    public void onTimeout(BluetoothDevice device, TimeOut timeout, String code){}

    /**
     * filter device by name
     * @param device connected device
     * @param name device name
     */
    public boolean onFilter(BluetoothDevice device, String name){ return true; }

    /**
     * On device connected
     * @param device connected device
     */
    public void onConnected(BluetoothDevice device){}

    /**
     * On device state changed
     * @param device current device
     * @param enable state flag
     */
    public void onStateChanged(BluetoothDevice device, boolean enable){}

    /**
     * @return if need reconnect
     */
    public boolean shouldReconnect(){return true;}

    /**
     * @return status code
     */
    public abstract Short getStatusCode();

}
