/*
 * Extension functions on ConnectedManager that run the shared device flows: picking a device from
 * a list, scanning a QR code, switching a device and clearing state. Picking and scanning both
 * turn what they find into an info map. They may confirm that map with a server query before they
 * hand it to the caller's completion. Switching dispatches on device.version to one of several
 * routines, or for "EX" to a function found by reflection. Top-level state below is shared by
 * every manager: currentState names the running flow, and lastSwitchType remembers which reflected
 * package handled the last switch. Per-manager entries, keyed by managerKey(), track retry
 * registration and disconnect-timer handles.
 */
package com.mivitro.connected.impl.zk

import android.util.SparseArray

import com.mivitro.blemanager.BleState
import com.mivitro.connected.Command.UIDeviceListCommand
import com.mivitro.connected.Command.UIPresentedMaker
import com.mivitro.connected.Command.UIQRCodeScanCommand
import com.mivitro.connected.ConnectedManager
import com.mivitro.connected.Entities.Action
import com.mivitro.connected.Entities.Device
import com.mivitro.connected.Entities.MsgError
import com.mivitro.connected.Presentation.MessageUtils
import com.mivitro.connected.Presentation.QRCodeScanMaker
import com.mivitro.connected.SwitchCallbackAdapter
import com.mivitro.connected.Utils.WeakReferenceDelegate
import com.mivitro.connected.Utils.showAlert
import com.mivitro.connected.impl.zk.APIService.APIServiceRegistry
import com.mivitro.connected.impl.zk.IOT_NB_4G.IOTCommonJS
import com.mivitro.connected.impl.zk.IOT_NB_4G.Process.IOTDevInfoPickProcess
import com.mivitro.connected.impl.zk.MiniProgram.Process.MPDevInfoPickProess
import com.mivitro.connected.impl.zk.RawBLE.Process.RBDevInfoPickProcess
import com.mivitro.logassitant.delay
import com.mivitro.logassitant.logDebug
import com.mivitro.logassitant.substringSafe
import com.mivitro.logassitant.formatMacAddress
import com.mivitro.logassitant.takeSparseValue

import java.util.Locale

import kotlin.reflect.KClass

/**
 * Read only by pickCommon, where it decides whether the mini-program pick process is added even
 * for type "01" devices.
 */
var miniProgramEnabled: Boolean = false
/**
 * Set only after a reflective switch returns without throwing; clearAll and startDisconnectTimer
 * use it to build the names of the matching clear and disconnect functions.
 */
var lastSwitchType: String? = null
/**
 * Overwritten on every switchCommon call, so the retry handler, which reads it only when an error
 * arrives, re-runs the most recent switch with that call's arguments.
 */
var pendingSwitchCallback: (( () -> Unit)?) = null

/**
 * Maps managerKey() to the handle returned by delay, so cancelDisconnectTimer can reach the timer
 * armed for the same manager.
 */
val delayedDisconnects = SparseArray<((Boolean) -> Unit)>()
/**
 * The retry handler registered in switchRetry acts only while this is switching, so errors raised
 * during picking or scanning are not claimed by it.
 */
var currentState = CommonType.nothing
/**
 * Keys of managers that already registered a retry handler; clearAll empties it for every manager,
 * so the next switch registers again.
 */
val initializedRetryKeys = mutableListOf<Int>()

/**
 * Keys rest on hashCode, so two managers with equal hash codes share retry and timer entries.
 */
fun ConnectedManager.managerKey(): Int = hashCode()

/**
 * Validates a scanned info map against the current device. An empty "type" or a type that differs
 * from device.type shows a HUD and returns without calling completion. A missing "type" skips both
 * checks. For the mismatch message, "NB", "4G" and "EX" are stripped from the device name, so
 * "DryerNB4G" shows as "Dryer".
 */
private fun ConnectedManager.handleScanResult(
    schoolCheck: Boolean,
    info: Map<String, Any>,
    completion: (Map<String, Any>?) -> Unit,
) {
        logDebug("扫码结果 $info")
        val type = info["type"] as? String
        if (type != null) {
            if (type == "") {
                diContainer.makeDelayHUD("设备信息未初始化")
                return
            }
            if (type != device.type) {
                diContainer.makeDelayHUD("非${device.name.replace("NB", "").replace("4G", "").replace("EX", "")}设备二维码")
                return
            }
        }
        // A copy is made so that "type" can be dropped without changing the caller's map; callers
        // only ever receive the copy.
        val mutableInfo = info.toMutableMap()
        mutableInfo.remove("type")
        if (schoolCheck) {
            checkSchool(info = mutableInfo, completion = completion)
        }else {
            diContainer.makeHideHUD()
            completion(mutableInfo)
        }
}

/**
 * Runs one switch action; completion receives the outcome, and a 15-second disconnect timer is
 * then armed whether it succeeded or not.
 */
fun ConnectedManager.switchCommon(
    action: Action,
    extraDevice: ExtraDevice? = null,
    completion: (Boolean) -> Unit,
) {
        currentState = CommonType.switching
        // Any timer left from an earlier switch is cancelled first, so its disconnect cannot fire
        // in the middle of this switch.
        cancelDisconnectTimer()
        // held weakly so pending callbacks don't keep the manager alive
        val self by WeakReferenceDelegate(this)
        // Called on every switch to refresh the retry closure, even when the handler is already
        // registered and switchRetry returns early.
        switchRetry { self?.switchCommon(action, extraDevice, completion) }
        val wCompletion: (Boolean) -> Unit = { success ->
            completion(success)
            self?.startDisconnectTimer()
        }
        if (device.version == "00") {
            switchRB(action, wCompletion)
        } else if (device.version == "01") {
            switchMP(action, wCompletion)
        } else if (device.version == "EX") {
            // extra devices are implemented in their own package and looked up by reflection
            try {
                val flag = extraDevice?.flag
                // A flag of "ABC" loads com.mivitro.connected.impl.abc.ConnectedManagerKt and
                // calls switchABC; a null flag falls back to the ex package and switchEX.
                val cls = Class.forName("com.mivitro.connected.impl.${flag?.lowercase(Locale.getDefault()) ?: "ex"}.ConnectedManagerKt")
                // getDeclaredMethod matches parameter types exactly, so the target must declare
                // the manager's runtime class as its first parameter; for a static method the cls
                // receiver passed to invoke is ignored.
                cls.getDeclaredMethod("switch${flag ?: "EX"}", this::class.java, Action::class.java, SwitchCallbackAdapter::class.java).invoke(cls, this@switchCommon, action, SwitchCallbackAdapter(wCompletion))
                lastSwitchType = flag
            }catch (e: Exception) {
                logDebug("e=$e")
                wCompletion(false)
            }
        }else {
            switchMode(action, wCompletion)
        }
    }

/**
 * Registers at most one retry handler per manager key. The handler first offers the error to the
 * errorHold captured at registration, and later changes to diContainer.errorHold are not seen.
 * Errors that are not held are claimed only during a switch on bath, wash or dryer devices. For
 * those, an alert is shown whose completion re-runs the pending switch.
 */
private fun ConnectedManager.switchRetry(completion: () -> Unit) {
        pendingSwitchCallback = completion
        if (initializedRetryKeys.contains(managerKey())) {
            logDebug("已初始化 switchRetry ${managerKey()}")
            return
        }
        val self by WeakReferenceDelegate(this)
        val makeErrorHold = diContainer.errorHold
        diContainer.registerRetry { error ->
            val processed = makeErrorHold?.invoke(error) == true
            if (processed) true
            else if (currentState != CommonType.switching) false
            else {
                when (self?.device?.deviceType) {
                    DeviceType.bath, DeviceType.wash, DeviceType.dryer -> {
                        // pendingSwitchCallback is read at error time, not at registration, so the
                        // alert retries the latest switch.
                        self?.diContainer.showAlert(error = error, completion = pendingSwitchCallback)
                        true
                    }
                    else -> false
                }
            }
        }
        initializedRetryKeys.add(managerKey())
    }

/**
 * Confirms a device with the server, sending "sn" (an empty string when it is missing) and
 * device.typeId. On success completion gets info at once, and a given ui is closed 0.5 seconds
 * after the success HUD. On failure completion gets null. showError receives the result in both
 * cases.
 */
private fun ConnectedManager.checkSchool(
    info: Map<String, Any>,
    completion: (Map<String, Any>?) -> Unit,
    ui: UIPresentedMaker? = null,
) {
        diContainer.makeShowHUD("确认中...")
        val map = mapOf("machineId" to (info["sn"] ?: ""), "typeId" to device.typeId)
        val self by WeakReferenceDelegate(this)
        APIServiceRegistry.getService(diContainer).queryDeviceInfo(map) { result ->
            if (result.isSuccess) {
                if (ui != null) {
                    self?.diContainer?.makeDelayHUD("获取成功")
                    delay(0.5) { ui.finishNoNull() }
                } else {
                    self?.diContainer?.makeHideHUD()
                }
                completion(info)
            }else {
                self?.diContainer?.makeHideHUD()
                completion(null)
            }
            self?.diContainer?.showError(result.toAnyResult())
        }
    }

/**
 * Lets the user pick a device from a list and reads its info. If Bluetooth is not ready,
 * completion gets null at once.
 */
fun ConnectedManager.pickCommon(
    checkSchool: Boolean = false,
    roomMac: String? = null,
    extraDevice: ExtraDevice? = null,
    completion: (Map<String, Any>?) -> Unit,
) {
        if (!BleState.checkBluetoothReady(diContainer.makeActivity())) {
            completion(null)
            return
        }
        currentState = CommonType.picking
        MessageUtils.showMessage("")
        cancelOperation()
        val devsCom = UIDeviceListCommand(diContainer).apply { this.roomMac = roomMac }
        val self by WeakReferenceDelegate(this)
        devsCom.execute { result ->
            val device = result?.value as? Device
            if (device != null) {
                // A picked device whose raw name equals the extra device's name skips all reading
                // and gets a fixed map marked version "EX".
                if (extraDevice != null && extraDevice.name == device.rawName) {
                    val map = mapOf("nbid" to "", "sn" to "", "mac" to device.mac, "name" to device.rawName, "type" to "01", "version" to "EX", "is4G" to false)
                    if (checkSchool) self?.checkSchool(info = map, completion = completion, ui = devsCom.maker)
                    else {
                        devsCom.maker?.finishNoNull()
                        completion(map)
                    }
                }else {
                    self?.device?.mac = device.mac
                    self?.device?.ble = device.ble
                    self?.device?.rawName = device.rawName
                    // The process list depends on two flags. With miniProgramEnabled false, type
                    // "01" gives [RB, IOT] and any other type gives [MP, IOT]. With it true, type
                    // "01" gives [MP, RB, IOT] and other types give [MP, IOT].
                    val process = mutableListOf<KClass<out com.mivitro.connected.Process.Process>>()
                    if (!miniProgramEnabled) {
                        if (self?.device?.type != "01") process.add(MPDevInfoPickProess::class)
                    }else {
                        process.add(MPDevInfoPickProess::class)
                    }
                    if (self?.device?.type == "01") {
                        process.add(RBDevInfoPickProcess::class)
                    }
                    process.add(IOTDevInfoPickProcess::class)
                    // The result HUD and a 3-second timeout are used only for this read; the
                    // callback restores true and 5.0 before it handles the result.
                    self?.showResultHud = false
                    self?.timeout = 3.0
                    self?.executeProcesses(Action.pick(), processTypes = process) { r ->
                        self?.showResultHud = true
                        self?.timeout = 5.0
                        val data = (r?.value as? Map<String, Any>)?.toMutableMap()
                        if (data != null) {
                            // These keys are dropped before the map reaches checkSchool or
                            // completion.
                            data.remove("machineid")
                            data.remove("alarm")
                            if (checkSchool) self?.checkSchool(info = data, completion = completion, ui = devsCom.maker)
                            else {
                                devsCom.maker?.finishNoNull()
                                completion(data)
                            }
                        }else {
                            // No map came back, so the process result itself is passed to
                            // reportMapResult.
                            self?.reportMapResult(r, completion)
                        }
                    }
                }
            }else {
                self?.reportMapResult(result, completion)
            }
        }
    }

/**
 * Scans a QR code and resolves it to an info map. The parsers are tried in this order: the extra
 * device's reflective parser, then IOTCommonJS, then a fixed-position layout for long codes
 * starting with "55", then a server lookup, and finally a MAC-address pattern.
 */
fun ConnectedManager.scanCommon(
    checkSchool: Boolean = false,
    mode: Int? = null,
    extraDevice: ExtraDevice? = null,
    completion: (Map<String, Any>?) -> Unit,
) {
        if (!BleState.checkBluetoothReady(diContainer.makeActivity())) {
            completion(null)
            return
        }
        currentState = CommonType.scaning
        val scanCom = UIQRCodeScanCommand(diContainer).apply { setScanTarget(mode) }
        val self by WeakReferenceDelegate(this)
        scanCom.execute { result ->
            val value = result?.value as? String
            // Only the text after the last "?" is parsed, so "a?b?c" yields "c"; a value without
            // "?" is used whole.
            val pureCode = value?.split("?")?.last()
            if (value != null && pureCode != null) {
                scanCom.finishMaker()
                QRCodeScanMaker.listener = null
                if (extraDevice != null && pureCode.contains(extraDevice.name)) {
                    try {
                        val flag = extraDevice.flag
                        val cls = Class.forName("com.mivitro.connected.impl.${flag.lowercase(Locale.getDefault())}.ConnectedManagerKt")
                        // The reflective info<flag> function must return a map; a null result or
                        // an exception falls through to the general parsers below.
                        val map = cls.getDeclaredMethod("info${flag}", this::class.java, String::class.java)
                            .invoke(cls, this@scanCommon, pureCode) as? Map<String, Any>
                        if (map != null) {
                            handleScanResult(schoolCheck = checkSchool, info = map, completion = completion)
                            return@execute
                        }
                    }catch (e: Exception) {
                        logDebug("e=$e")
                    }
                }
                val info = IOTCommonJS.instance.resolveQrcode(pureCode)
                if (info != null) {
                    self?.handleScanResult(schoolCheck = checkSchool, info = info, completion = completion)
                }else if (pureCode.startsWith("55") && pureCode.length >= 52){
                    val map = mutableMapOf<String, Any>(
                        "sn" to pureCode.substringSafe(2, 8),
                        "mac" to pureCode.substringSafe(40, 12).formatMacAddress(),
                        "version" to "01",
                        "is4G" to false,
                        "data" to pureCode,
                    )
                    self?.device?.makeDeviceVer(map)
                    // Bath devices get type "00" put into the map before validation.
                    if (self?.device?.deviceType == DeviceType.bath) {
                        map["type"] = "00"
                    }
                    self?.handleScanResult(schoolCheck = checkSchool, info = map, completion = completion)
                }else {
                    self?.diContainer?.makeShowHUD("获取中...")
                    // The server lookup is sent the full scanned value, not pureCode.
                    self?.diContainer?.let { APIServiceRegistry.getService(it) }?.getMachineInfo(value) { response ->
                        self?.diContainer?.makeHideHUD()
                        val data = response.value?.toMutableMap()
                        if (data != null) {
                            // A version such as "A,B" becomes type "A" and version "B"; a value
                            // without a comma sets both to that value.
                            val vs = (data["version"] as? String)?.split(",")
                            if (vs != null) {
                                data["type"] = vs.first()
                                data["version"] = vs.last()
                            }
                            self?.handleScanResult(schoolCheck = checkSchool, info = data, completion = completion)
                        }else if (value.matches(Regex("^([0-9A-F]{2}:){5}([0-9A-F]{2},1)$"))) {
                            val map = mutableMapOf("mac" to value.split(",").first(), "version" to "00", "deviceVer" to "00,00", "is4G" to false)
                            self?.handleScanResult(schoolCheck = checkSchool, info = map, completion = completion)
                        }else {
                            self?.diContainer?.showError(response.toAnyResult())
                        }
                    }
                }
            } else if (result?.isSuccess == true) {
                    self?.diContainer?.showError(result)
                }else if (result?.dataString == MsgError.选择设备.toString()) {
                    self?.pickCommon(completion = completion)
                }
        }
    }

/**
 * Resets manager and logging state, cancels this manager's disconnect timer and drops every retry
 * registration. For "EX" devices it also calls the reflective clear<flag> function, and only then
 * resets lastSwitchType.
 */
fun ConnectedManager.clearAll() {
        logDebug("执行清除")
        reset()
        onReset()
        clearDevice()
        com.mivitro.logassitant.reset()
        cancelDisconnectTimer()
        initializedRetryKeys.clear()
        val switchType = lastSwitchType
        if (device.version == "EX" && switchType != null) {
            try {
                val cls = Class.forName("com.mivitro.connected.impl.${switchType.lowercase(Locale.getDefault())}.ConnectedManagerKt")
                cls.getDeclaredMethod("clear$switchType", this::class.java)
                    .invoke(cls, this@clearAll)
            }catch (e: Exception) {
                logDebug("e=$e")
            }
            lastSwitchType = null
        }
        pendingSwitchCallback = null
    }

/**
 * Fetches this manager's timer handle with takeSparseValue and, when one is found, passes it to
 * runCallback.
 */
private fun ConnectedManager.cancelDisconnectTimer() {
        delayedDisconnects.takeSparseValue(managerKey())?.run {
            logDebug("取消延时（15s断开蓝牙）")
            com.mivitro.logassitant.runCallback(this)
        }
    }

/**
 * Arms a 15-second delay that cancels the current operation and, for "EX" devices, calls the
 * reflective disconnect<flag> function.
 */
private fun ConnectedManager.startDisconnectTimer() {
        logDebug("开启延时（15s断开蓝牙）")
        val self by WeakReferenceDelegate(this)
        val canceler = delay(15.0) {
            self?.cancelOperation()
            val switchType = lastSwitchType
            if (self?.device?.version == "EX" && switchType != null) {
                try {
                    val cls = Class.forName("com.mivitro.connected.impl.${switchType.lowercase(Locale.getDefault())}.ConnectedManagerKt")
                    cls.getDeclaredMethod("disconnect$switchType", self?.javaClass)
                        .invoke(cls, self)
                }catch (e: Exception) {
                    logDebug("e=$e")
                }
            }
        }
        // put replaces any handle already stored under this key, so only the latest timer can be
        // reached by cancelDisconnectTimer.
        delayedDisconnects.put(managerKey(), canceler)
    }
