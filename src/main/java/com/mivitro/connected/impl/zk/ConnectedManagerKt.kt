/*
 * Extension functions on ConnectedManager that turn a request (switching a device on or off,
 * binding or unbinding a card, picking, scanning or registering a device, collecting) into an
 * ordered list of process or command classes and hand it to executeProcesses or executeCommands.
 * switchMode picks a switch* variant from the manager's switchMode value and reduces the raw
 * Result to a Boolean, sometimes after asking the user. Card and pick entry points pass their
 * Result through reportMapResult and hold the manager in a nullable local that is cleared once the
 * flow ends. Callbacks reach the manager through WeakReferenceDelegate or these locals, so calls
 * through a released manager are skipped. hudEnabled is shared state: switchMode can turn it off,
 * and it decides whether OfflineProcess takes part.
 */
package com.mivitro.connected.impl.zk

import com.mivitro.connected.ConnectedManager
import com.mivitro.connected.Command.UIDeviceListCommand
import com.mivitro.connected.Command.UIQRCodeScanCommand
import com.mivitro.connected.Entities.Action
import com.mivitro.connected.Entities.CardAlter
import com.mivitro.connected.Entities.CollectType
import com.mivitro.connected.Entities.Failure
import com.mivitro.connected.Entities.MsgError
import com.mivitro.connected.Entities.PickType
import com.mivitro.connected.Entities.Result
import com.mivitro.connected.Entities.SuccessResult
import com.mivitro.connected.Presentation.DeviceListActivity
import com.mivitro.connected.Presentation.MessageUtils
import com.mivitro.connected.Presentation.QRCodeScanMaker
import com.mivitro.connected.SwitchMode
import com.mivitro.connected.Utils.UIAlertAction
import com.mivitro.connected.Utils.WeakReferenceDelegate
import com.mivitro.connected.Utils.showAlert
import com.mivitro.connected.Utils.showResultChoice
import com.mivitro.connected.impl.zk.Command.RawBle.MPCloseACCommand
import com.mivitro.connected.impl.zk.Command.RawBle.MPOpenDataCommand
import com.mivitro.connected.impl.zk.Command.RawBle.MPReadDevInfoAACommand
import com.mivitro.connected.impl.zk.Command.RawBle.MPSendDataCommand
import com.mivitro.connected.impl.zk.IOT_NB_4G.Command.AuthSetting07Command
import com.mivitro.connected.impl.zk.IOT_NB_4G.Command.CardAlterReqCommand
import com.mivitro.connected.impl.zk.IOT_NB_4G.Command.DeviceInfoPickCommand
import com.mivitro.connected.impl.zk.IOT_NB_4G.Command.DeviceQrcReqCommand
import com.mivitro.connected.impl.zk.IOT_NB_4G.Command.DeviceQrcResCommand
import com.mivitro.connected.impl.zk.IOT_NB_4G.Command.RateAlarmReqCommand
import com.mivitro.connected.impl.zk.IOT_NB_4G.Command.ReadDevInfoF0Command
import com.mivitro.connected.impl.zk.IOT_NB_4G.Command.ReadRandom08Command
import com.mivitro.connected.impl.zk.IOT_NB_4G.Command.RegisterReqCommand
import com.mivitro.connected.impl.zk.IOT_NB_4G.Command.SettingParReqCommand
import com.mivitro.connected.impl.zk.IOT_NB_4G.Command.SettingSynReqCommand
import com.mivitro.connected.impl.zk.IOT_NB_4G.Command.UIRegisterFormCommand
import com.mivitro.connected.impl.zk.IOT_NB_4G.Command.UISettingFormCommand
import com.mivitro.connected.impl.zk.IOT_NB_4G.DataError
import com.mivitro.connected.impl.zk.IOT_NB_4G.Process.BluetoothProcess
import com.mivitro.connected.impl.zk.IOT_NB_4G.Process.NB4GReqProcess
import com.mivitro.connected.impl.zk.IOT_NB_4G.Process.OfflineProcess
import com.mivitro.connected.impl.zk.IOT_NB_4G.Process.OnlyNB4GReqProcess
import com.mivitro.connected.impl.zk.MiniProgram.Command.MPAuthReqCommand
import com.mivitro.connected.impl.zk.APIService.APIServiceRegistry

/**
 * Runs a switch action and reports only success or failure to the caller.
 */
internal fun ConnectedManager.switchMode(action: Action, completion: (Boolean) -> Unit) {
    // Once hudEnabled is true, it becomes false for a 4G device and stays that way on the manager,
    // so later calls leave out OfflineProcess and switchOffline fails. If hudEnabled is already
    // false, this line never turns it back on.
    if(this.hudEnabled) this.hudEnabled = !this.device.is4G
    // weak reference so the callbacks don't keep the manager alive
    val self by WeakReferenceDelegate(this)
    // Maps a Result to a Boolean. Success gives true. A closing action whose dataString equals the
    // closed-device literal also gives true. The confirm literal asks the user to choose. Anything
    // else, including a null result (its dataString becomes ""), shows the result and gives false.
    val comp: (resultInfo: Result<Any>?) -> Unit = {
        if (it is SuccessResult) completion(true)
        else if (action == Action.closing && ((it?.dataString ?: "") == "设备已关闭")) completion(true)
        else if ((it?.dataString ?: "") == "请检查确认") {
            val topVC = self?.diContainer?.makeActivity()

            // The two choices are built from the action name. For example, an action named
            // "opening" gives "已opening" and "未opening". Only a button with the default style
            // counts as done.
            topVC.showResultChoice(it, listOf("已${action.name}", "未${action.name}")) { back ->
                completion(back.style == UIAlertAction.Style.default)
            }
        } else {
            self?.diContainer?.showResult(it)
            completion(false)
        }
    }
    // Any switchMode value not listed here starts no process, and comp is never called.
    when(this.switchMode) {
        SwitchMode.优先BLE -> switchPriorBle(action, comp)
        SwitchMode.优先NB4G -> switchPriorNB4G(action, comp)
        SwitchMode.联网 -> switchNB4G(action, comp)
        SwitchMode.蓝牙 -> switchBLE(action, comp)
        SwitchMode.离线 -> switchOffline(action, comp)
        else -> { }
    }
}

/**
 * Bluetooth only. After a successful switch, a collect of type others (opening) or myself (any
 * other action) is started before the caller's completion runs.
 */
internal fun ConnectedManager.switchBLE(action: Action, completion: (resultInfo: Result<Any>?) -> Unit) {
    this.executeProcesses(action, false, listOf(BluetoothProcess::class)) {
        if (it is SuccessResult) this.collect(if (action == Action.opening) CollectType.others else CollectType.myself)
        completion(it)
    }
}

/**
 * Uses the NB/4G-only process and starts no collect after success.
 */
internal fun ConnectedManager.switchNB4G(action: Action, completion: (resultInfo: Result<Any>?) -> Unit) {
    this.executeProcesses(action, false, listOf(OnlyNB4GReqProcess::class), completion = completion)
}

internal fun ConnectedManager.switchPriorNB4G(action: Action, completion: (resultInfo: Result<Any>?) -> Unit) {
    // NB4GReqProcess comes before BluetoothProcess in the list. OfflineProcess is added at the end
    // only while hudEnabled is true.
    val arr = listOf( NB4GReqProcess::class, BluetoothProcess::class) + if (this.hudEnabled) listOf(OfflineProcess::class) else listOf()
    this.executeProcesses(action, false, arr) {
        if (it is SuccessResult) this.collect(if (action == Action.opening) CollectType.others else CollectType.myself)
        completion(it)
    }
}

internal fun ConnectedManager.switchPriorBle(action: Action, completion: (resultInfo: Result<Any>?) -> Unit) {
    // Same as switchPriorNB4G, but BluetoothProcess comes first in the list.
    val arr = listOf(BluetoothProcess::class, NB4GReqProcess::class) + if (this.hudEnabled) listOf(OfflineProcess::class) else listOf()
    this.executeProcesses(action, false, arr) {
        if (it is SuccessResult) this.collect(if (action == Action.opening) CollectType.others else CollectType.myself)
        completion(it)
    }
}

internal fun ConnectedManager.switchOffline(action: Action, completion: (resultInfo: Result<Any>?) -> Unit) {
    // Fails at once, without running any process, when offline use is off. After switchMode this
    // always happens on a 4G device.
    if (!this.hudEnabled) {
        completion(Failure("${action.name}失败", "已设置不可以使用离线"))
        return
    }
    this.executeProcesses(action, false, listOf(OfflineProcess::class), completion)
}

/**
 * Builds the Action from its string name and defers to switchMode for the process choice and the
 * Boolean mapping.
 */
internal fun ConnectedManager.switchModeByName(str: String, completion: (resultInfo: Boolean) -> Unit) {
    val action = Action.new(str)
    this.switchMode(action, completion)
}

internal fun ConnectedManager.switchMP(action: Action, completion: (resultInfo: Boolean) -> Unit) {
    // Opening runs the AA device-info read, authorisation and open-data commands, followed by the
    // three arr2 commands. Closing runs the close and authorisation commands and passes no second
    // list.
    val arr1 = if (action == Action.opening) listOf(MPReadDevInfoAACommand::class, MPAuthReqCommand::class, MPOpenDataCommand::class) else listOf(MPCloseACCommand::class, MPAuthReqCommand::class)
    val arr2 = if (action == Action.opening) listOf(SettingParReqCommand::class, MPSendDataCommand::class, SettingSynReqCommand::class) else null
    val self by WeakReferenceDelegate(this)
    val device = diContainer.makeDevice()
    // The result HUD stays on except when closing a device that is not of the bath type. In that
    // case the callback reports true whatever the result was.
    this.showResultHud = action != Action.closing || device.deviceType == DeviceType.bath
    this.executeCommands(action, false, null, arr1, arr2) {
        // A manager that has already been released reads as null here, not false, so its result
        // still goes through handleBusy.
        if (self?.showResultHud != false) {
            self?.handleBusy(it, completion) {
                // Choosing to force close starts a fresh closing run with the same completion.
                // That run sets showResultHud again from the device type.
                self?.switchMP(Action.closing, completion)
            }
        } else {
            completion(true)
        }
    }
}

/**
 * Runs a QR scan followed by a card-bind request. On success, an open QRCodeScanMaker is finished
 * so the scanner closes. The completion runs in every case.
 */
internal fun ConnectedManager.bindCard(completion: (resultInfo: Result<Any>?) -> Unit) {
    MessageUtils.showMessage("请把卡片放到绑卡机感应区\n然后扫描绑卡机上的二维码")
    val self by WeakReferenceDelegate(this)
    val arr1 = listOf(UIQRCodeScanCommand::class, CardAlterReqCommand::class)
    this.executeCommands(Action.card(CardAlter.bind), false, null, arr1, null) {
        val activity = self?.diContainer?.makeActivity()
        if (it is SuccessResult && activity is QRCodeScanMaker) {
            activity.finish()
        }
        completion(it)
    }
}

/**
 * Entry point that returns results as maps. The local self is the only way the callbacks reach the
 * manager, and setting it to null makes any later callback skip reportMapResult.
 */
internal fun ConnectedManager.card(cardAlter: CardAlter, completion: (resultInfo: Map<String, Any>?) -> Unit) {
    var self: ConnectedManager? = this
    if (cardAlter == CardAlter.bind) {
        this.bindCard {
            self?.reportMapResult(it, completion)
            // A null result marks the end of the bind flow, so later deliveries are dropped.
            if (it == null) self = null
        }
    } else {
        // Unbinding needs confirmation first. If the user picks a non-default button, self is
        // cleared and completion is never invoked.
        showAlert(this.diContainer, title = "温馨提示", message = "是否确定解绑卡片？") { action ->
            if (action.style == UIAlertAction.Style.default) {
                self?.unbindCard {
                    self?.reportMapResult(it, completion)
                    // Unbind reports once, so self is cleared after the first result, whatever its
                    // value.
                    self = null
                }
            } else {
                self = null
            }
        }
    }
}

/**
 * Sends only the unbind request, with no scan step, so the bound card is not identified here.
 */
internal fun ConnectedManager.unbindCard(completion: (resultInfo: Result<Any>?) -> Unit) {
    val arr1 = listOf(CardAlterReqCommand::class)
    this.executeCommands(Action.card(CardAlter.unbind), false, null, arr1, null, completion)
}

internal fun ConnectedManager.pickSettings(completion: (resultInfo: Result<Any>?) -> Unit) {
    MessageUtils.showMessage("请扫码获取设备信息")
    // Order matters because each command runs after the one before it. ReadDevInfoF0Command
    // appears twice: once before the device info is picked, and again after AuthSetting07Command,
    // so the device is read back after the settings are written.
    val arr1 = listOf(
        UIDeviceListCommand::class,
        UIQRCodeScanCommand::class,
        DeviceQrcResCommand::class,
        ReadRandom08Command::class,
        ReadDevInfoF0Command::class,
        DeviceInfoPickCommand::class,
        UISettingFormCommand::class,
        SettingParReqCommand::class,
        AuthSetting07Command::class,
        ReadDevInfoF0Command::class,
        RateAlarmReqCommand::class
    )
    this.executeCommands(Action.pick(PickType.settings), false, null, arr1, null, completion)
}

/**
 * Sends to a pick flow by type. A type that matches neither settings nor register goes to pickScan
 * only for the exact string "scan", otherwise to pickIot. For example, "scan" with deviceCount 1
 * runs the scan flow with the register form.
 */
internal fun ConnectedManager.pick(type: String, deviceCount: Int, completion: (resultInfo: Map<String, Any>?) -> Unit) {
    MessageUtils.showMessage(null)
    val options = PickType.fromName(type)
    var self: ConnectedManager? = this
    // Shared wrapper that turns each Result into a map for the caller. It drops the manager on a
    // null result, which only pickScan sends explicitly.
    val comp: (resultInfo: Result<Any>?) -> Unit = {
        self?.reportMapResult(it, completion)
        if (it == null) self = null
    }
    when (options) {
        PickType.settings -> pickSettings(comp)
        PickType.register -> pickRegister(comp)
        else -> if (type == "scan") pickScan(deviceCount, comp) else pickIot(deviceCount, comp)
    }
}

/**
 * Chooses a device from the list, reads it and picks its info. On success an open
 * DeviceListActivity is finished.
 */
internal fun ConnectedManager.pickDeviceList(completion: (resultInfo: Result<Any>?) -> Unit) {
    val self by WeakReferenceDelegate(this)
    val arr1 = listOf(
        UIDeviceListCommand::class,
        ReadDevInfoF0Command::class,
        DeviceInfoPickCommand::class
    )
    this.executeCommands(Action.pick(), false, null, arr1, null) {
        val activity = self?.diContainer?.makeActivity()
        if (it is SuccessResult && activity is DeviceListActivity) {
            activity.finish()
        }
        completion(it)
    }
}

internal fun ConnectedManager.pickRegister(completion: (resultInfo: Result<Any>?) -> Unit) {
    MessageUtils.showMessage("请扫码获取设备信息")
    // Same front steps as pickSettings, but without ReadRandom08Command, and it ends with the
    // register form and request. No screen is finished here.
    val arr1 = listOf(
        UIDeviceListCommand::class,
        UIQRCodeScanCommand::class,
        DeviceQrcResCommand::class,
        ReadDevInfoF0Command::class,
        DeviceInfoPickCommand::class,
        UIRegisterFormCommand::class,
        RegisterReqCommand::class,
    )
    this.executeCommands(Action.pick(PickType.register), false, null, arr1, null) {
        completion(it)
    }
}

/**
 * The flag is the deviceCount from pick.
 */
internal fun ConnectedManager.pickIot(flag: Int, completion: (resultInfo: Result<Any>?) -> Unit) {
    val self by WeakReferenceDelegate(this)
    val copyArr = mutableListOf(
        UIDeviceListCommand::class,
        ReadDevInfoF0Command::class,
        DeviceInfoPickCommand::class,
        RegisterReqCommand::class,
    )
    // Index 3 puts the form just before RegisterReqCommand. This happens only when flag is exactly
    // 1; for example, 2 registers without showing the form.
    if (flag == 1) copyArr.add(3, UIRegisterFormCommand::class)
    this.executeCommands(Action.pick(), false, null, copyArr, null) {
        val activity = self?.diContainer?.makeActivity()
        if (it is SuccessResult && activity is DeviceListActivity) {
            activity.finish()
        }
        completion(it)
    }
}

/**
 * Scans a device QR code, resolves it, reads the device and registers it.
 */
internal fun ConnectedManager.pickScan(deviceCount: Int, completion: (resultInfo: Result<Any>?) -> Unit) {
    MessageUtils.showMessage("请扫描设备二维码")
    val copyArr = mutableListOf(
        UIQRCodeScanCommand::class,
        DeviceQrcResCommand::class,
        ReadDevInfoF0Command::class,
        DeviceInfoPickCommand::class,
        RegisterReqCommand::class
    )
    // Index 4 in this five-element list is RegisterReqCommand's slot, so the form comes right
    // before the request.
    if (deviceCount == 1) copyArr.add(4, UIRegisterFormCommand::class)
    this.executeCommands(Action.pick(), false, null, copyArr, null) {
        completion(it)
        // The extra null call is what the wrapper in pick treats as the end of the flow, so it
        // clears its reference after the real result.
        completion(null)
    }
}

/**
 * Scans a QR code and resolves it through DeviceQrcReqCommand. On success an open QRCodeScanMaker
 * is finished.
 */
internal fun ConnectedManager.scanReq(completion: (resultInfo: Result<Any>?) -> Unit) {
    val self by WeakReferenceDelegate(this)
    val arr1 = listOf(UIQRCodeScanCommand::class, DeviceQrcReqCommand::class)
    this.executeCommands(Action.pick(), false, null, arr1, null) {
        val activity = self?.diContainer?.makeActivity()
        if (it is SuccessResult && activity is QRCodeScanMaker) {
            activity.finish()
        }
        completion(it)
    }
}

internal fun ConnectedManager.scanReqPick(completion: (resultInfo: Map<String, Any>?) -> Unit) {
    MessageUtils.showMessage("请扫描设备二维码或选择设备")
    var self: ConnectedManager? = this
    this.scanReq {
        // The scan can report the MsgError.选择设备 marker instead of a device. In that case the user
        // is sent to the device list, with its own nullable reference.
        if (it?.dataString == MsgError.选择设备.toString()) {
            var pickSelf: ConnectedManager? = self
            pickSelf?.pickDeviceList { innerIt ->
                pickSelf?.reportMapResult(innerIt, completion)
                if (innerIt == null) pickSelf = null
            }
        } else {
            self?.reportMapResult(it, completion)
            if (it == null) self = null
        }
    }
}

/**
 * Collects over Bluetooth only. isAsyncType goes both into the Action and to executeProcesses as
 * its flag. By default the call is not async and the result is ignored.
 */
internal fun ConnectedManager.collect(
    collect: CollectType, isAsyncType: Boolean = false,
    completion: (resultInfo: Result<Any>?) -> Unit = {}
) {
    this.executeProcesses(Action.collect(collect, isAsyncType), isAsyncType, listOf(BluetoothProcess::class), completion)
}

internal fun ConnectedManager.handleBusy(result: Result<Any>?, completion: (resultInfo: Boolean) -> Unit, forceClosing: () -> Unit) {
    // The busy dialog appears only when both conditions hold: the busy DataError text and a device
    // type of "01". Neither path of the dialog calls completion. Only forceClosing or the user's
    // own action moves things on.
    if (result?.dataString == DataError.设备正在忙.toString() && this.device.type == "01") {
        val self by WeakReferenceDelegate(this)
        showAlert(
            this.diContainer, title = "水表正在使用中", message = "请确认是否自己正在使用：\n如果是选择“强制关闭”，\n不是则选择“手动关闭”。",
            buttons = listOf("强制关闭", "手动关闭")
        ) {
            if (it.style == UIAlertAction.Style.default) {
                forceClosing()
            } else {
                // Only instructions are shown for the manual path, and the flow stops there.
                showAlert(
                    self?.diContainer, title = "手动关闭方法", message = "长按水表蓝色按钮5秒，待嘀嘀嘀嘀四声结束后松开，消费结束；如未听到嘀嘀嘀嘀声，请重复一次。",
                    buttons = listOf("知道了")
                )
            }
        }
    } else {
        // Any result other than the busy case is shown and then reduced to isSuccess, with a null
        // result giving false.
        this.diContainer.showResult(result)
        completion(result?.isSuccess ?: false)
    }
}

/**
 * Resets the container's device and caches, then clears the API services registered for that same
 * container.
 */
internal fun ConnectedManager.clearDevice() {
    this.diContainer.resetDevice()
    this.diContainer.clearCaches()
    APIServiceRegistry.clearServices(this.diContainer)
}

internal fun ConnectedManager.onReset() {
}
