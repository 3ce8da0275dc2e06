/*
 * Lets an attached activity pick a Bluetooth device through the system companion chooser. attach
 * registers an IntentSender launcher that the other methods depend on. associateDevice stores the
 * completion, shows a progress dialog with a 10-second timer and calls associate. Its callback
 * then either launches the chooser, whose result reaches onActivityResult and the stored
 * completion, or reports null. Each new request replaces the stored completion.
 */
package pairing

import android.app.Activity
import android.app.ProgressDialog
import android.bluetooth.BluetoothDevice
import android.companion.AssociationRequest
import android.companion.BluetoothDeviceFilter
import android.companion.CompanionDeviceManager
import android.content.IntentSender
import android.os.Build
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import com.mivitro.connected.Utils.WeakReferenceDelegate
import com.mivitro.logassitant.delay
import com.mivitro.logassitant.logDebug
import com.mivitro.logassitant.runCallback
import java.util.regex.Pattern

object DevicePicker {

    /**
     * Set by attach and cleared by detach; associateDevice returns null at once when it is unset.
     */
    private var mActivity by WeakReferenceDelegate<AppCompatActivity>(null)

    /**
     * With no launcher, onDeviceFound launches nothing and the completion is never called.
     */
    private var launcher: ActivityResultLauncher<IntentSenderRequest>? = null

    /**
     * onActivityResult invokes this; the failure path instead calls the completion held by
     * AssociationCallback.
     */
    private var pendingCallback: ((BluetoothDevice?) -> Unit)? = null

    /**
     * AndroidX only allows registerForActivityResult before the activity reaches STARTED, so call
     * this during setup.
     */
    fun attach(activity: AppCompatActivity) {
        mActivity = activity
        launcher = activity.registerForActivityResult(
            ActivityResultContracts.StartIntentSenderForResult()
        ) {
            onActivityResult(it)
        }
    }

    /**
     * After unregistering, a chooser that is still open no longer reaches onActivityResult.
     */
    fun detach() {
        launcher?.unregister()
        launcher = null
        mActivity = null
    }

    // 打开系统蓝牙列表选择要连接的设备
    fun associateDevice(address: String? = null, completion: (BluetoothDevice?) -> Unit) {
        // CompanionDeviceManager needs API 26 (O).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || mActivity == null) {
            completion(null)
            return
        }
        pendingCallback = completion

        val deviceFilter = BluetoothDeviceFilter.Builder().apply {
            // Device names must match this non-whitespace pattern.
            setNamePattern(Pattern.compile("[\\S]+"))
            address?.let { setAddress(it) }
        }

        val pairingRequest = AssociationRequest.Builder().apply {
            addDeviceFilter(deviceFilter.build())
            // A known address also marks the request single-device.
            address?.let { setSingleDevice(true) }
        }

        val deviceManager = mActivity?.getSystemService(CompanionDeviceManager::class.java)
        val progressDialog = ProgressDialog.show(mActivity, null, "正在获取系统列表...")
        // The handle from delay goes to AssociationCallback, and both of its paths pass it to
        // runCallback before dismissing the dialog.
        val timeout = delay(10.0) {
            dismissOnTimeout(progressDialog)
        }
        // A null handler delivers the callbacks on the main thread. If deviceManager is null, the
        // dialog stays open until the timer fires.
        deviceManager?.associate(
            pairingRequest.build(),
            AssociationCallback(timeout, progressDialog, completion),
            null
        )
    }

    /**
     * Only RESULT_OK is forwarded, so a cancelled chooser leaves pendingCallback uncalled.
     */
    private fun onActivityResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            @Suppress("Deprecation")
            val bluetoothDevice: BluetoothDevice? =
                result.data?.getParcelableExtra(CompanionDeviceManager.EXTRA_DEVICE)
            logDebug("找到设备 手动选择")
            pendingCallback?.invoke(bluetoothDevice)
        }
    }

    /**
     * Holds the timer handle, dialog and completion for a single associate call.
     */
    private class AssociationCallback(
        private val timeout: (Boolean) -> Unit,
        private val dialog: ProgressDialog,
        private val completion: (BluetoothDevice?) -> Unit
    ) : CompanionDeviceManager.Callback() {
        /**
         * The chooser result comes back through launcher to onActivityResult.
         */
        override fun onDeviceFound(chooserLauncher: IntentSender) {
            runCallback(timeout)
            dialog.dismiss()
            logDebug("onDeviceFound $chooserLauncher")
            val request = IntentSenderRequest.Builder(chooserLauncher).build()
            launcher?.launch(request)
        }
        override fun onFailure(error: CharSequence?) {
            runCallback(timeout)
            dialog.dismiss()
            logDebug("onFailure $error")
            completion(null)
        }
    }

    private fun dismissOnTimeout(dialog: ProgressDialog) {
        dialog.dismiss()
        Toast.makeText(mActivity, "获取超时", Toast.LENGTH_SHORT).show()
    }
}
