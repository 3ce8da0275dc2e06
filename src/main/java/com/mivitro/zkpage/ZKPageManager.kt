/*
 * SDK entry point. init stores the application, sets the HTTP host and registers the lifecycle
 * callbacks. showPage then checks its input, posts the encrypted phone and merchant id to the
 * "user" endpoint and stores the response in the shared user. It opens the page for the given type
 * only when the signature over the user id verifies.
 */
package com.mivitro.zkpage

import android.app.Activity
import android.app.Application
import android.widget.Toast
import com.mivitro.blemanager.BleState
import com.mivitro.connected.Entities.Failure
import com.mivitro.connected.Entities.SuccessResult
import com.mivitro.connected.Utils.WeakReferenceDelegate
import com.mivitro.connected.impl.factory
import com.mivitro.http.SecureHttpClient
import com.mivitro.logassitant.UserDevice
import com.mivitro.logassitant.UserDeviceHolder
import com.mivitro.logassitant.isPhoneNumber
import com.mivitro.logassitant.logDebug
import com.mivitro.logassitant.mapToJson
import com.mivitro.logassitant.setDebugEnabled
import com.mivitro.zkpage.ui.PageUI
import java.net.MalformedURLException
import kotlin.jvm.JvmStatic

class ZKPageManager {
    companion object {
        private var debugEnabled = false

        @JvmStatic
        fun isDebugEnabled() : Boolean {
            return debugEnabled
        }
        @JvmStatic
        fun enableDebug(value: Boolean){
            // A disable reaches the log module only when debug was on.
            if (debugEnabled || value) {
                setDebugEnabled(value)
            }
            // Assigned last, so the check above still sees the previous state.
            debugEnabled = value
        }

        @JvmStatic
        @Throws(ClassNotFoundException::class, MalformedURLException::class)
        fun init(app: Application, host: String) {
            // The application is only read back through a weak reference delegate
            val weakApp by WeakReferenceDelegate(app)
            application = weakApp
            Http.setHost(host)
            Coco.init()
            // The device is set to null if the delegate yields no application.
            UserDeviceHolder.setDevice(weakApp?.let { UserDevice(it) })
            // Unregistering first means a repeated init does not register the same lazily created
            // instance twice.
            weakApp?.unregisterActivityLifecycleCallbacks(lifecycle)
            weakApp?.registerActivityLifecycleCallbacks(lifecycle)
            weakApp?.unregisterComponentCallbacks(lifecycle)
            weakApp?.registerComponentCallbacks(lifecycle)
        }

        @JvmStatic
        fun showPage(
            delegate: ZKPageDelegate,
            phone: String,
            mchid: String,
            balance: Float,
            type: ZKPageType
        ) {
            // The delegate must itself be an Activity; otherwise only a toast is shown.
            val activity = delegate as? Activity ?: return Toast.makeText(application, "请用Activity来实现ZKPageDelegate", Toast.LENGTH_SHORT).show()

            // Returns with no message of its own when Bluetooth is not ready.
            if (!BleState.checkBluetoothReady(activity)) return
            // .let {} discards the result, so the early return yields Unit.
            if (ApiHost.isEmpty()) return factory.showTimedProgress("请用initSDK初始化域名", activity, 1.2).let {}
            // An invalid phone stops here, before any network request is made.
            if (!phone.isPhoneNumber()) return factory.showTimedProgress("非11位手机号", activity, 1.2).let {}

            val progress = factory.createProgressHud(activity)
            val map: Map<String, Any?> = mapOf("TelPhone" to phone, "MchId" to mchid)
            val postContent = map.mapToJson()
            logDebug("入口参数 $postContent")
            // Only the encrypted JSON is sent, under the key Data.
            val param = mapOf("Data" to SecureHttpClient.encrypt(postContent))

            Http.request("user", param) {
                when (it) {
                    is SuccessResult -> {
                        val data = it.value
                        // setData runs before the signature check, so the response data is stored
                        // even when verification fails.
                        user.setData(data)
                        // The caller's balance overrides any balance value that setData wrote.
                        user.balance = balance
                        val userId = user.userId
                        // A missing or non-string sign becomes an empty string and is still passed
                        // to verifySignature.
                        val sign = data["sign"] as? String ?: ""
                        val isValid = SecureHttpClient.verifySignature(sign, userId)
                        if (isValid) {
                            val pageDelegate by WeakReferenceDelegate(delegate)
                            PageUI.pageDelegate = pageDelegate
                            // type.page builds the intent for the requested page, and the caller's
                            // activity starts it.
                            val intent = type.page(activity)
                            activity.startActivity(intent)
                        } else factory.showTimedProgress("用户校验失败", activity, 1.2)
                    }

                    is Failure -> Http.showError(activity, it)
                }
                // It sits outside the when, so the HUD is dismissed after both success and
                // failure.
                progress.dismiss()
            }
        }
    }
}
