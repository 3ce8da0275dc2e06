/*
 * Routes application lifecycle events to hooks: a created QRCodeScanActivity or DeviceListActivity
 * is attached through ActivityHooks, and a complete memory trim cancels the BLE GATT helper.
 */
package com.mivitro.zkpage

import android.app.Activity
import android.content.ComponentCallbacks2
import android.os.Bundle
import com.mivitro.connected.Presentation.DeviceListActivity
import com.mivitro.connected.impl.BleManager
import com.mivitro.connected.impl.QRCodeScanActivity
import com.mivitro.zkpage.ui.UIBacks
import update.ActivityHooks

class LifecycleCallbacks : UIBacks {

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        when (activity) {
            is QRCodeScanActivity -> ActivityHooks.attachQrScan(activity)
            is DeviceListActivity -> ActivityHooks.attachDeviceList(activity)
        }
    }

    override fun onTrimMemory(level: Int) {
        // Every lower trim level is ignored.
        if (level == ComponentCallbacks2.TRIM_MEMORY_COMPLETE) {
            BleManager.cancelGattHelper()
        }
    }

}
