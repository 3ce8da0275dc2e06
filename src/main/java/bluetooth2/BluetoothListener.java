package bluetooth2;

import bluetooth.ConnectOptions;
import client.android.yixiaotong.sdk.bluetooth.BluetoothDevice;
import client.android.yixiaotong.sdk.runnable.TimeOut;
import client.android.yixiaotong.sdk.utils.ClientException;

/**
 * bluetooth sdk callback class
 */
public abstract class BluetoothListener {

    //------------------------ part1 callback

    /**
     * callback part1
     * @param device bluetooth device connected
     * @param cfg option params
     */
    public abstract boolean authenticate(BluetoothDevice device, ConnectOptions cfg);


    //------------------------ part2 optionally implemented callback

    public void onError(ClientException e){}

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
    public void onConnected(BluetoothDevice device){ }

    /**
     * On device disconnected
     * @param device connected device
     */
    public void onDisconnected(BluetoothDevice device){ }

    /**
     * On timeout
     * @param device current device
     * @param timeout timeout info
     * @param code code
     */
    public void onTimeout(BluetoothDevice device, TimeOut timeout, String code){}

}
