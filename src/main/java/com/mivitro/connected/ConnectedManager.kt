/*
 * Wraps a DIContainer to run device commands and processes and to present their outcome. Callers
 * set flags such as busy, showResultHud and switchMode on one instance. executeCommands and
 * executeProcesses hand work to the container's executers. On completion they clear busy and
 * report the result, then show or hide the result HUD before calling back. executeGroup chains
 * executeCommands over several command lists, passing each success on and toggling showResultHud
 * so that only the last list shows its result. Error interceptors registered through
 * makeErrorBlock turn matching failure texts into alerts.
 */
package com.mivitro.connected

import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.mivitro.connected.Command.Command
import com.mivitro.connected.Command.CommandConfig
import com.mivitro.connected.Entities.Action
import com.mivitro.connected.Entities.Device
import com.mivitro.connected.Entities.Result
import com.mivitro.connected.Entities.SuccessResult
import com.mivitro.connected.Presentation.MessageUtils
import com.mivitro.connected.Process.Process
import com.mivitro.connected.Utils.Networking
import com.mivitro.connected.Utils.WeakReferenceDelegate
import com.mivitro.connected.Utils.showAlert
import com.mivitro.logassitant.LogHelper
import com.mivitro.logassitant.logDebug
import kotlin.reflect.KClass

open class ConnectedManager(
    dependencies: ConnectionDependencies
) {
    var progress: Float = 0f
    
    var progressListener: ((Float) -> Unit)? = null
    
    var busy: Boolean = false

    /**
     * Only non-zero values are forwarded to the container through WashMode.fromValue; setting 0
     * just stores it. The initial 0 is a plain field initialization and does not run the setter.
     */
    var washMode: Int = 0
        set(value) {
            field = value
            if (value != 0) {
                diContainer.setWashMode(WashMode.fromValue(value))
            }
        }

    val networking: Networking by lazy {
        diContainer.makeNetworking()
    }

    val userId: String by lazy {
        diContainer.makeUserId()
    }

    val device: Device by lazy {
        diContainer.makeDevice()
    }

    var showResultHud: Boolean = true

    var hudEnabled: Boolean = true

    /**
     * The 3.0 initializer bypasses the setter, so CommandConfig first receives a timeout when init
     * assigns 5.0.
     */
    var timeout: Double = 3.0
        set(value) {
            field = value
            CommandConfig.setTimeout(value)
        }

    val diContainer: DIContainer = DIContainer(dependencies)

    var switchMode: SwitchMode = SwitchMode.优先BLE

    init {
        MessageUtils.setup(null)
        timeout = 5.0
    }

    fun makeErrorBlock(
        reasons: List<ErrorHold> = listOf(
            ErrorHold.用户身份失效,
            ErrorHold.存在未支付订单
        ),
        block: (ErrorHold) -> Unit
    ) {
        // The interceptor returns true once the failure text contains a reason's title, and shows
        // an alert whose button runs block with that reason. Only the first matching reason in
        // list order is used. A result whose fallback value is not a String, or that matches no
        // reason, yields false.
        diContainer.registerErrorInterceptor { result ->
            val desc = result?.valueOrFallback as? String ?: return@registerErrorInterceptor false
            for (reason in reasons) {
                if (desc.contains(reason.asTitle())) {
                    showAlert(
                        activity = diContainer.makeActivity(),
                        title = "提示",
                        message = desc,
                        actions = listOf("确定")
                    ) {
                        block(reason)
                    }
                    return@registerErrorInterceptor true
                }
            }
            false
        }
    }

    fun reportResult(result: Result<Any>?, completion: (Result<Any>?) -> Unit) {
        diContainer.report(result)
        completion(result)
    }

    open fun reportMapResult(result: Result<Any>?, completion: (Map<String, Any>?) -> Unit) {
        diContainer.report(result)
        // A missing result, a failure, or a success whose value is not a map gives null to
        // completion.
        val successValue = result?.asSuccess()?.value as? Map<String, Any>
        completion(successValue)
    }

    fun showHud(hud: Boolean, anchorView: TextView?) {
        LogHelper.setupLogButton(hud, anchorView)
    }

    fun testAssitant(isEnabled: Boolean, anchorView: TextView?) {
        // The chosen index maps back through SwitchMode.fromValue, falling back to 优先BLE when no
        // mode has that index.
        LogHelper.setupLogChoice(
            isEnabled = isEnabled,
            anchorView = anchorView,
            modes = arrayOf("先蓝牙", "先NB4G", "NB4G", "蓝牙", "离线"),
            defaultIndex = switchMode.rawValue
        ) { index ->
            switchMode = SwitchMode.fromValue(index) ?: SwitchMode.优先BLE
        }
    }

    companion object {
        @JvmStatic
        fun create(activity: FragmentActivity): ConnectedManager {
            return createConnectedManager(activity)
        }

        @JvmStatic
        fun createForDevice(activity: FragmentActivity, device: Device): ConnectedManager {
            return createConnectedManager(activity, device)
        }
    }

    fun executeCommands(
        action: Action = Action.none,
        showHud: Boolean = true,
        successResult: SuccessResult<Any>? = null,
        commandTypes: List<KClass<out Command>>,
        okCommandTypes: List<KClass<out Command>>? = null,
        completion: (Result<Any>?) -> Unit
    ) {
        // self is read through a weak reference, so every step written with self? is skipped if
        // the manager is no longer reachable when the executer calls back.
        val self by WeakReferenceDelegate(this)
        
        diContainer.setLoading(showHud)
        
        logDebug(action.name + "开始 --------------------------------------------------------------------------")
        
        diContainer.makeCommandExecuter().execute(
            action = action,
            success = successResult,
            commandTypes = commandTypes
        ) { result ->
            logDebug(action.name + "结束 " + result.toString())
            
            // When busy was set before the call, this completion clears it and reports the result
            // exactly once.
            if (self?.busy == true) {
                self?.busy = false
                self?.let { it.diContainer.report(result) }
            }
            
            self?.let {
                if (it.diContainer.isHudShown()) {
                    if (self?.showResultHud == true) {
                        self?.diContainer?.makeResultHUD(result, action)
                    } else {
                        self?.diContainer?.makeHideHUD()
                    }
                }
            }
            
            // The follow-up run starts from this result's success value with no HUD, and its own
            // result is dropped, so completion still receives the first result. It is invoked on
            // this, not through self.
            if (okCommandTypes != null && result != null && result.isSuccess) {
                executeCommands(
                    action = action,
                    showHud = false,
                    successResult = result.success,
                    commandTypes = okCommandTypes
                ) {}
            }
            
            completion(result)
        }
    }

    fun executeProcesses(
        action: Action = Action.none,
        showHud: Boolean = true,
        processTypes: List<KClass<out Process>>,
        completion: (Result<Any>?) -> Unit
    ) {
        val self by WeakReferenceDelegate(this)
        
        diContainer.setLoading(showHud)
        
        logDebug(action.name + "开始 --------------------------------------------------------------------------")
        
        // Completion handling matches executeCommands, but there is no follow-up run on success.
        diContainer.makeProcessExecuter().execute(action, processTypes) { result ->
            logDebug(action.name + "结束 " + result.toString())
            
            if (self?.busy == true) {
                self?.busy = false
                self?.let { it.diContainer.report(result) }
            }
            
            self?.let {
                if (it.diContainer.isHudShown()) {
                    if (self?.showResultHud == true) {
                        self?.diContainer?.makeResultHUD(result, action)
                    } else {
                        self?.diContainer?.makeHideHUD()
                    }
                }
            }
            
            completion(result)
        }
    }

    // Runs the command groups one after another, each time taking the first remaining group,
    // as long as the previous group succeeded.
    fun executeGroup(
        action: Action = Action.none,
        isShowHUD: Boolean = true,
        successResult: SuccessResult<Any>? = null,
        commandTypes: List<List<KClass<out Command>>>,
        completion: (Result<Any>?) -> Unit
    ) {
        val self by WeakReferenceDelegate(this)
        
        val cts = commandTypes.toMutableList()
        // removeFirst throws on an empty list, so at least one group is required.
        val firstSet = cts.removeFirst()
        
        // With three groups, the successive calls see 2, 1 and 0 remaining groups, so
        // showResultHud is false, false, then true. Only the last group shows its result HUD, and
        // the earlier ones hide it.
        showResultHud = cts.size == 0
        
        executeCommands(
            action = action,
            showHud = isShowHUD,
            successResult = successResult,
            commandTypes = firstSet
        ) { result ->
            if (result != null && result.isSuccess && cts.size > 0) {
                // If the manager is gone, the remaining groups are skipped and completion gets
                // this group's result.
                self?.executeGroup(action, isShowHUD, result.success, cts, completion) ?: completion(result)
            } else {
                // A group that fails before the last one had its HUD hidden, so its result is
                // shown here.
                if (cts.size > 0 && isShowHUD) self?.diContainer?.makeResultHUD(result, action)
                // Restores the default after a failure part-way through, where showResultHud was
                // left false.
                self?.showResultHud = true
                completion(result)
            }
        }
    }

    fun isCurrentDevice(device: Device): Boolean {
        // Compares against a device freshly made by the container rather than the lazily cached
        // device property.
        return device.mac == diContainer.makeDevice().mac
    }
}
