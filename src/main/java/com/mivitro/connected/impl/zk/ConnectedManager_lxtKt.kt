/*
 * Drives opening and closing a water valve over Bluetooth for a ConnectedManager and bills each
 * reported use to the server. switchRB is the entry point: it stores the action and a wrapped
 * result callback under managerKey(), then either gets a trade number and opening id before
 * startOpening, or goes to closeValve. The BLE listeners call chargeOrder from authenticate, which
 * uploads usage synchronously and lowers progress by the charged amount, then report the outcome
 * through callback. Per-manager state lives in the SparseArrays, but pendingResult is one value
 * shared by every manager and cleared by switchRB and reset.
 */
package com.mivitro.connected.impl.zk

import android.content.SharedPreferences
import android.util.SparseArray
import ble.BleClient
import client.android.yixiaotong.sdk.bluetooth.BluetoothDevice
import client.android.yixiaotong.sdk.runnable.TimeOut
import client.android.yixiaotong.sdk.runnable.ble.pro.toText
import client.android.yixiaotong.sdk.utils.ClientException
import com.mivitro.connected.ServerConfig
import com.mivitro.connected.ConnectedManager
import com.mivitro.connected.Entities.Action
import com.mivitro.connected.Entities.Failure
import com.mivitro.connected.Entities.Result
import com.mivitro.connected.Entities.SuccessResult
import com.mivitro.connected.Entities.getString
import com.mivitro.connected.Utils.ResponseParser
import com.mivitro.connected.Utils.WeakReferenceDelegate
import com.mivitro.http.SecureHttpClient
import com.mivitro.http.fetchAccessToken
import com.mivitro.http.md5
import com.mivitro.logassitant.applyPreferenceValue
import com.mivitro.logassitant.hexToLong
import com.mivitro.logassitant.logDebug
import com.mivitro.logassitant.longToHex
import com.mivitro.logassitant.runCallback
import com.mivitro.logassitant.takeSparseValue
import bluetooth2.BluetoothCallback
import bluetooth2.BluetoothListener
import bluetooth.ConnectOptions
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Holds the failure from the last usage upload; the open listener's onTimeout reports it in place
 * of the timeout text when it is set.
 */
private var pendingResult : Failure<Any>? = null

//自定义回调
private var resultCallbacks= SparseArray<(Result<Any>?) -> Unit>()
/**
 * Entries in these arrays are keyed by managerKey(), so each manager's state is kept apart.
 */
private var actions= SparseArray<Action>()
/**
 * Opening time per manager, kept so closeValve can pass the same time the valve was opened with.
 */
private var openingTimes= SparseArray<String>()

private var completions= SparseArray<(Boolean) -> Unit>()

/**
 * Token endpoint built from ServerConfig.url() formatted with an empty argument, followed by
 * ResponseParser.apiPrefix.
 */
private val client = SecureHttpClient(URL("${String.format(ServerConfig.url(),"")}/${ResponseParser.apiPrefix}oauth/getaccesstoken"))

internal val ConnectedManager.callback: ((Result<Any>?) -> Unit)? get()= resultCallbacks.get(managerKey())

internal val ConnectedManager.prefs: SharedPreferences? get()= diContainer.makePrefs()

/**
 * Stops any BLE work and runs the pending delay callback before dropping this manager's entries,
 * so no callback fires into cleared state.
 */
internal fun ConnectedManager.reset() {
  cancelOperation()
  cancelDelay()
  resultCallbacks.remove(managerKey())
  actions.remove(managerKey())
  openingTimes.remove(managerKey())
  pendingResult= null
}

internal val ConnectedManager.bleDevice: BluetoothDevice get()= BluetoothDevice(device.rawName, device.mac)

/**
 * Listener for closing; authenticate bills the use, and every outcome ends in callback.
 */
private fun ConnectedManager.closeListener() = object : BluetoothListener() {
  override fun authenticate(bluetoothDevice: BluetoothDevice, order: ConnectOptions): Boolean {
    //扣款
    val response= chargeOrder(order)
    // Only a priced order is billed; price is in hundredths, so a price of 250 takes 2.5 from
    // progress, or 0 if the upload was not accepted.
    if (order.price>0) {
      //关阀成功计费
      val amount= if (response.uploaded) order.price*0.01f else 0f
      this@closeListener.progress-= amount
      //应用最新进度
      diContainer.makeActivity()?.runOnUiThread {
        diContainer.makeHideHUD()
        progressListener?.invoke(amount)
        if (amount>0) {
          diContainer.onCharged?.invoke(amount,order.time)
        }
      }
    }
    //告知结果
    return response.uploaded
  }

  override fun onDisconnected(bluetoothDevice: BluetoothDevice) {
    callback?.invoke(SuccessResult("关阀成功"))
  }

  override fun onError(e: ClientException) {
    callback?.invoke(Failure("蓝牙异常",e.localizedMessage?:"手机蓝牙可能无法连接水控，请联系客服"))
  }

  override fun onTimeout(bluetoothDevice: BluetoothDevice, enumTimeOut: TimeOut?, msg: String?) {
    // A SendAbort timeout is counted as a successful close.
    if (enumTimeOut== TimeOut.SendAbort) {
      logDebug("关阀超时 SendAbort")
      callback?.invoke(SuccessResult("关阀成功"))
    } else {
      val text= enumTimeOut?.let {
        "${it.toText()}超时"
      }?:msg?:"操作失败"
      // This text comes from closeValve when no opening time is known: the caller gets success and
      // the user is told how to close the valve by hand.
      if (text=="请手动关阀") {
        callback?.invoke(SuccessResult("关阀成功"))
        diContainer.makeAlert("关阀失败","请手动关阀：长按水表蓝色按钮5秒，待嘀嘀嘀嘀四声后松开。")
      } else {
        callback?.invoke(Failure("关阀失败","${text}，请重试"))
      }
    }
  }

}

/**
 * Runs the pending delay callback first, then uploads usage only for priced orders; a free order
 * is accepted without a network call.
 */
internal fun ConnectedManager.chargeOrder(order: ConnectOptions): AddResp {
  cancelDelay()
  if (order.price>0) {
    return uploadUsage(order)
  }
  return AddResp(true)
}

/**
 * Listener for opening; openingId is set by startOpening before the listener is used.
 */
private fun ConnectedManager.openListener() = object : BluetoothCallback() {
  var openingId: String = "00000000"

  override fun authenticate(bluetoothDevice: BluetoothDevice, order: ConnectOptions): Boolean {
    //扣款
    val response= chargeOrder(order)
    // Charges only when the device reports a record that belongs to this user, and a duplicate
    // upload charges nothing.
    if (order.price>0 && checkTimeout(order.studentId)) {
      //开阀成功计费
      val amount= if (response.uploaded&&!response.duplicate) order.price*0.01f else 0f
      this@openListener.progress-= amount
      //应用最新进度
      diContainer.makeActivity()?.runOnUiThread {
        progressListener?.invoke(amount)
      }
    }
    //告知结果
    return response.uploaded
  }

  //是否为本人正在使用的记录
  override fun checkTimeout(usingId: Long): Boolean {
    // The record counts as this user's when its id matches the saved opening id (or userId), the
    // current openingId, or userId, each read as hex.
    val result= usingId==hexToLong(deviceId) || usingId==hexToLong(openingId) || usingId==hexToLong(userId)
    logDebug("是否在用 $result $usingId ${deviceId} $openingId ${userId}")
    return result
  }

  override fun getStatusCode(): Short {
    // Progress is sent in hundredths: 12.34 becomes 1234.
    return ((progress*100).toInt()).toShort()
  }

  override fun onStateChanged(bluetoothDevice: BluetoothDevice, endNow: Boolean) {
    // Saves the opening id only when startOpening replaced the initial value, so a later close can
    // use it through deviceId.
    if (openingId!="00000000") {
      diContainer.saveOpeningId(openingId = openingId)
    }
    callback?.invoke(SuccessResult("开阀成功"))
  }

  override fun onError(e: ClientException) {
    callback?.invoke(Failure("蓝牙异常",e.localizedMessage?:"手机蓝牙可能无法连接水控，请联系客服"))
  }

  override fun onTimeout(bluetoothDevice: BluetoothDevice, enumTimeOut: TimeOut?, msg: String?) {
    // An upload failure recorded by uploadUsage takes precedence over the BLE timeout message.
    if (pendingResult!=null) {
      callback?.invoke(Failure(pendingResult!!.title,pendingResult!!.desc))
    } else {
      val text= enumTimeOut?.let {
        "${it.toText()}超时"
      }?:msg?:"操作失败"
      if (text.contains("设备正在忙")) {
        callback?.invoke(Failure("水表正在使用中","结束使用：长按水表蓝色按钮5秒，待嘀嘀嘀嘀四声后松开。"))
      } else if (text.startsWith("找不到设备")) {
        callback?.invoke(Failure("找不到设备","请靠近水控，轻触蓝色按钮一秒，唤醒水表！"))
      } else {
        callback?.invoke(Failure("开阀失败","$text，请重试"))
      }
    }
  }

}

/**
 * Prefers the opening id saved after a successful open and falls back to userId.
 */
internal val ConnectedManager.deviceId: String get()= diContainer.loadOpeningId()?:userId

private fun ConnectedManager.getOpeningId(tradeNo: String) {
  val params= mapOf(  "StudentId" to this.userId,
    "TradeNo" to tradeNo,
    "Mac" to this.device.mac,
  )
  // Held weakly so a released manager turns the network callbacks into no-ops.
  val self by WeakReferenceDelegate(this)
  diContainer.setProgress("授权中...")
  client.fetchAccessToken(diContainer.makePrefs()) { accessToken->
    self?.networking?.post("GetOpeningId?accessToken=${accessToken}",params) { result->
      if (result is SuccessResult) {
        // The response sign must verify against the trade number; then both systemtime and
        // openingid must be non-empty before the valve is opened.
        val sign=(result.value as Map<*, *>)["sign"] as? String
        if (SecureHttpClient.verifySignature(sign?:"",tradeNo)) {
          val systemTime= result.value.getString("systemtime")
          val openingId= result.value.getString("openingid")
          if (systemTime.isNotEmpty() && openingId.isNotEmpty()) {
            self?.startOpening(systemTime,openingId)
          } else {
            self?.callback?.invoke(Failure("授权信息失败","请检查网络或稍后重试"))
          }
        } else {
          self?.callback?.invoke(Failure("数据校验失败","请检查网络或稍后重试"))
        }
      } else if (result is Failure) {
        self?.callback?.invoke(result.failure)
      }
    }
  }
}

/**
 * With a delegate, opening waits for a trade number and server-issued opening id; without one it
 * opens at once using the current time and userId.
 */
private fun ConnectedManager.openRB() {
  val delegate= diContainer.delegate
  if (delegate!=null) {
    val self by WeakReferenceDelegate(this)
    //先获取交易号再授权开阀
    delegate.getTradeNo { result->
      val tradeNo = result?.value as? String
      if (tradeNo!=null) {
        self?.getOpeningId(tradeNo)
      } else {
        //报错
        self?.callback?.invoke(result)
      }
    }
  } else {
    //其他系统立即开阀
    val systemTime= Date().formatDate("yyMMddHHmmss")
    startOpening(systemTime,this.userId)
  }
}


private fun bleInstance(): BleClient {
  return BleClient.getInstance()
}

private fun ConnectedManager.startOpening(openingTime: String, openingId: String) {
  diContainer.setProgress("开阀中...")
  //记录本次开阀时间
  openingTimes.put(managerKey(),openingTime)
  // Also stored in preferences so closeValve can find the opening time after the in-memory entry
  // is gone.
  prefs?.applyPreferenceValue(openingTime,"openRBTime")
  //开阀
  val listener= openListener().apply {
    this.openingId= openingId
  }
  // The opening id is passed as a number parsed from hex, and progress in hundredths.
  bleInstance().open(this.bleDevice,listener,hexToLong(openingId),((this.progress*100).toInt()).toShort(),true,openingTimes.get(managerKey()))
}

/**
 * Blocks on the network, so it must run off the UI thread; authenticate callbacks call it this
 * way. Any failure yields AddResp(false).
 */
internal fun ConnectedManager.uploadUsage(order: ConnectOptions): AddResp {
  val prefs= diContainer.makePrefs()?:return AddResp(false)
  val token= client.fetchAccessToken(prefs)
  // The MD5 of the order time is both sent as Sign and used to check the response signature.
  val data = order.time.md5()
  val param= mapOf("StudentId" to longToHex(order.studentId),
    "BluetoothNo" to this.device.mac,
    "UsePrice" to order.price*0.01,
    "CreateTime" to order.time,
    "Sign" to data
  )
  val response= networking.requestSync("usewater/Add?accessToken=${token}",param)
  if (response is Failure) {
    // Recorded so the open listener can show the server's failure if the device then times out.
    pendingResult= response.failure
    return AddResp(false)
  } else {
    if (response is SuccessResult) {
      val sign= (response.value as Map<*, *>)["sign"] as? String
      return if (sign!=null && SecureHttpClient.verifySignature(sign,data)) {
        // A response with no Boolean duplicate field is treated as a duplicate, so the open path
        // charges nothing for it.
        AddResp(true,(response.value as Map<*, *>)["duplicate"] as? Boolean?:true)
      }else {
        AddResp(false)
      }
    }
  }
  return AddResp(false)
}

internal fun ConnectedManager.cancelOperation() {
  bleInstance().stop()
}

internal fun ConnectedManager.switchRB(action: Action,completion: (Boolean)->Unit) {
  this.diContainer.setProgress("进入中...")
  logDebug("${action.name}开始 ${this.progress} ----------------------------------------------------------------")
  // Clears any upload failure from an earlier operation before this one starts.
  pendingResult=null
  actions.put(managerKey(),action)
  val self by WeakReferenceDelegate(this)
  // Every result ends here: HUD shown or hidden, result handled, then completion called with false
  // for a null or failed result.
  resultCallbacks.put(managerKey()) { result->
    logDebug("${action.name}结束 ${result}")
    self?.cancelDelay()
    if (self?.showResultHud==true) {
      self?.diContainer?.makeResultHUD(result,action)
    } else {
      self?.diContainer?.makeHideHUD()
    }
    self?.diContainer?.handleResult(result)
    completion(result?.isSuccess?:false)
  }
  if (action== Action.opening) {
    //开阀
    this.openRB()
  } else if (action== Action.closing) {
    this.closeValve()
  } else {
    // Any action other than opening or closing just hides the progress HUD and never calls
    // completion.
    this.diContainer.makeHideHUD()
  }
}

private fun ConnectedManager.closeValve() {
  diContainer.setProgress("关阀中...")
  //优先使用内存中的开阀时间，其次使用本地保存的
  val openingTime= openingTimes.get(managerKey())?:prefs?.getString("openRBTime",null)
  logDebug("开阀时间 $openingTime")
  if (openingTime!=null) {
    bleInstance().close(this.bleDevice,closeListener(),hexToLong(deviceId),((this.progress*100).toInt()).toShort(),true,openingTime)
  } else {
    closeListener().onTimeout(this.bleDevice,null,"请手动关阀")
  }
}

internal fun Date.formatDate(format: String): String{
  val simpleDateFormat = SimpleDateFormat(format)
  return simpleDateFormat.format(this)
}

internal fun ConnectedManager.cancelDelay() {
  // Passes this manager's entry in completions to runCallback.
  runCallback(completions.takeSparseValue(managerKey()))
}
