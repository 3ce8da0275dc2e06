package support

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.pm.PackageManager

/**
 * Whether this phone can do the BLE work: Bluetooth switched on, BLE present; for a classic link, Bluetooth
 * present and a valid device address.
 */
object BleSupport {
    @JvmStatic
    fun isBluetoothEnabled(context: Context): Boolean =
        (context.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager)?.adapter?.isEnabled == true

    @JvmStatic
    fun isBleSupported(context: Context): Boolean =
        context.packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)

    @JvmStatic
    fun isDeviceSupported(context: Context, address: String?): Boolean =
        (context.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager)?.adapter != null &&
            BluetoothAdapter.checkBluetoothAddress(address)
}
