/*
 * Tracks three readiness flags for Bluetooth work: whether the adapter is on, whether the runtime
 * permissions are granted, and whether location service is on. One broadcast receiver recomputes
 * all three flags. checkBluetoothReady first runs that receiver directly so the flags are current,
 * then returns true if all three hold. Otherwise it registers the receiver for adapter state
 * broadcasts and prompts for the first missing condition, checking permission, then Bluetooth,
 * then location. The flags are public vars shared between the receiver, which writes them, and the
 * check, which reads them.
 */
package com.mivitro.blemanager

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Build
import android.provider.Settings
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.mivitro.connected.impl.BleManager
import com.mivitro.logassitant.logDebug

/**
 * Holds no instance state; everything lives in the companion object.
 */
class BleState {

    @Suppress("MemberVisibilityCanBePrivate")
    companion object Helper {

        /**
         * Written only by stateReceiver; checkBluetoothReady reads these flags right after forcing
         * a refresh.
         */
        var bluetoothEnabled = false

        var blePermissionGranted = false

        var locationEnabled = false

        /**
         * On ACTION_STATE_CHANGED, bluetoothEnabled comes from EXTRA_STATE. Any other intent,
         * including the action-less one from dispatchInitialState, asks BleManager for the adapter
         * state instead. Both paths recheck permissions and location.
         */
        private val stateReceiver: BroadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent) {
                when (intent.action) {
                    BluetoothAdapter.ACTION_STATE_CHANGED -> {
                        // Transitional states and a missing extra match neither arm, so all three
                        // flags keep their previous values until the adapter settles.
                        when (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0)) {
                            BluetoothAdapter.STATE_ON -> {
                                bluetoothEnabled = true
                                blePermissionGranted = hasBlePermissions(context)
                                locationEnabled = isLocationServiceEnabled(context)
                            }
                            BluetoothAdapter.STATE_OFF -> {
                                bluetoothEnabled = false
                                blePermissionGranted = hasBlePermissions(context)
                                locationEnabled = isLocationServiceEnabled(context)
                            }
                        }
                    }
                    else -> {
                        bluetoothEnabled = BleManager.isBluetoothEnabled()
                        blePermissionGranted = hasBlePermissions(context)
                        locationEnabled = isLocationServiceEnabled(context)
                    }
                }
            }
        }

        /**
         * @param context 能是Activity、Service
         *
         * 判断位置服务是否开启
         */
        private fun isLocationServiceEnabled(context: Context?): Boolean {
            val osVersion = Build.VERSION.SDK_INT
            if (context == null) return true /* 随意假设是个可信赖的值 */
            val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            // From API 28 the single isLocationEnabled switch decides. Older versions count
            // location as on if either provider is on, e.g. gps=false network=true gives true.
            if (osVersion >= Build.VERSION_CODES.P) {
                return locationManager.isLocationEnabled
            }
            val gpsProvider = LocationManager.GPS_PROVIDER
            val networkProvider = LocationManager.NETWORK_PROVIDER
            val gps = locationManager.isProviderEnabled(gpsProvider)
            val network = locationManager.isProviderEnabled(networkProvider)
            logDebug("位置服务 gps=$gps network=$network")
            return gps || network
        }

        /**
         * @param context 一般是Activity、Service
         * @return 当前版本android系统下已授权了蓝牙操作所需要的权限
         */
        private fun hasBlePermissions(context: Context?): Boolean {
            val osVersion = Build.VERSION.SDK_INT
            // A null context is reported as granted, matching the location check above.
            if (context == null) return true
            // From API 31 both BLUETOOTH_CONNECT and BLUETOOTH_SCAN must be granted. Below that,
            // both fine and coarse location are required, so granting coarse alone yields false.
            if (osVersion >= Build.VERSION_CODES.S) {
                return (PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT))
                        &&
                        (PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_SCAN))
            }
            //sdk<31的安卓版本
            val permissionFine = ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.ACCESS_FINE_LOCATION
            )
            val permissionCoarse = ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.ACCESS_COARSE_LOCATION
            )
            return permissionFine == PackageManager.PERMISSION_GRANTED &&
                    permissionCoarse == PackageManager.PERMISSION_GRANTED
        }

        /**
         * Calls the receiver synchronously with an empty Intent, which takes the else branch and
         * refreshes every flag from current system state.
         */
        fun dispatchInitialState(application: Application?) {
            stateReceiver.onReceive(application, Intent())
        }

        /**
         * Listens only for adapter state changes, so later permission or location changes are seen
         * only on a Bluetooth toggle or another dispatchInitialState call.
         */
        fun registerStateReceiver(application: Application?) {
            application?.registerReceiver(
                    stateReceiver,
                    IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED)
            )
        }

        /**
         * 检测通过，返回true
         *
         * 检测没通过，进行相关弹框处理，返回false
         *
         * 该判断针对三个条件：应用权限(一般只是定位权限) 蓝牙开关 定位服务开关
         */
        @JvmStatic
        fun checkBluetoothReady(activity: Activity?): Boolean {
            // Must run before the test below; otherwise the flags could be stale from the last
            // broadcast or still at their false defaults.
            dispatchInitialState(activity?.application)
            if (blePermissionGranted && locationEnabled && bluetoothEnabled) return true
            // Registered only when something is missing, so the flags follow later Bluetooth
            // toggles.
            registerStateReceiver(activity?.application)
            // Stays null when no prompt is made. Each prompting branch assigns it, and an empty
            // string marks a prompt that shows no toast.
            var toast: String? = null

            // Only the first failing condition is handled per call; the others surface on later
            // calls.
            if (!blePermissionGranted) {
                if (activity != null) {
                    // The requested set matches what hasBlePermissions checks at this API level.
                    // Request code 10 is delivered to the activity's permission-result callback.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        val blueDialog = AlertDialog.Builder(activity).create()
                        blueDialog.setTitle("需要申请蓝牙权限")
                        blueDialog.setMessage("用于提供稳定的蓝牙搜索和连接设备服务")
                        blueDialog.setButton(AlertDialog.BUTTON_POSITIVE, "去申请") { _, _ ->
                            ActivityCompat.requestPermissions(
                                    activity, arrayOf(
                                    Manifest.permission.BLUETOOTH_CONNECT,
                                    Manifest.permission.BLUETOOTH_SCAN
                            ), 10
                            )
                        }
                        blueDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "取消") { _, _ -> }
                        blueDialog.show()
                        // The toast is shown right away, alongside the dialog, not after the user
                        // answers.
                        toast = "请务必允许使用蓝牙"
                    } else {
                        val locDialog = AlertDialog.Builder(activity).create()
                        locDialog.setTitle("需要申请位置权限")
                        locDialog.setMessage("用于提供稳定的蓝牙搜索和连接设备服务")
                        locDialog.setButton(AlertDialog.BUTTON_POSITIVE, "去申请") { _, _ ->
                            ActivityCompat.requestPermissions(
                                    activity, arrayOf(
                                    Manifest.permission.ACCESS_FINE_LOCATION,
                                    Manifest.permission.ACCESS_COARSE_LOCATION
                            ), 10
                            )
                        }
                        locDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "取消") { _, _ -> }
                        locDialog.show()
                        toast = "请务必允许定位权限"
                    }
                }
            } else if (!bluetoothEnabled) {
                val intent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
                // Request code 1 returns to the activity's onActivityResult. bluetoothEnabled
                // becomes true through stateReceiver once the adapter broadcasts STATE_ON.
                activity?.startActivityForResult(intent, 1)
                toast = "请务必打开蓝牙"
            } else if (!locationEnabled) {
                val alertDialog = AlertDialog.Builder(activity).create()
                alertDialog.setTitle("需要打开系统定位开关")
                alertDialog.setMessage("用于提供稳定的蓝牙搜索和连接设备服务")
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "去开启") { _, _ ->
                    val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                    // The location setting is not among the broadcasts stateReceiver is registered
                    // for, so a later checkBluetoothReady call is what re-reads it.
                    activity?.startActivityForResult(intent, 2)
                }
                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "取消") { _, _ -> }
                alertDialog.show()
                // The empty string still makes the method return false but skips the toast on the
                // next line.
                toast = ""
            }
            if (toast?.isNotEmpty() == true) activity?.run { Toast.makeText(this, toast, Toast.LENGTH_SHORT).show() }
            // Any branch that assigned toast gives false, e.g. permission granted but Bluetooth
            // off sets the enable toast and returns false.
            return toast == null
        }
    }
}
