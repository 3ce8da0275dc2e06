package com.mivitro.connected

import android.content.Context
import android.content.SharedPreferences
import androidx.fragment.app.FragmentActivity
import com.mivitro.connected.Command.Command
import com.mivitro.connected.Command.CommandExecuter
import com.mivitro.connected.Command.CommandReceiver
import com.mivitro.connected.Entities.Action
import com.mivitro.connected.Entities.Device
import com.mivitro.connected.Entities.Failure
import com.mivitro.connected.Entities.Result
import com.mivitro.connected.Process.ProcessDependencies
import com.mivitro.connected.Command.CommandDependencies
import com.mivitro.connected.Process.ProcessExecuter
import com.mivitro.connected.Utils.BLEService
import com.mivitro.connected.Utils.HudManager
import com.mivitro.connected.Utils.Networking
import com.mivitro.connected.Utils.ProgressHUD
import com.mivitro.connected.impl.zk.OpeningIdStore
import com.mivitro.logassitant.reportException
import kotlin.reflect.KClass

/**
 * The hub every command, process and service takes its dependencies from. Services are built
 * once, from the classes set in ServiceRegistry, and held here: commands and executers only hold
 * the container weakly.
 */
class DIContainer(private val dependencies: ConnectionDependencies) : ProcessDependencies {

    override var delegate: DependenciesDelegate? = null

    private val device: Device by lazy { dependencies.makeDevice() }
    private var networking: Networking? = null
    private var bleService: BLEService? = null
    private var commandExecuter: CommandExecuter? = null
    private var commandReceiver: CommandReceiver? = null
    private var processExecuter: ProcessExecuter? = null
    private var washMode: WashMode? = null
    private var loading = true
    private var billListener: ((Float, String) -> Unit)? = null
    private var retry: ((Result<Any>?) -> Boolean)? = null

    /**
     * The registered error interceptor: true when it has handled the result.
     */
    var errorHold: ((Result<Any>?) -> Boolean)? = null
        private set

    val onCharged: ((Float, String) -> Unit)? get() = billListener

    override fun makeActivity(): FragmentActivity? = dependencies.makeActivity()

    override fun makeDevice(): Device = device

    private fun userData(index: Int) = ServiceRegistry.userData().getOrNull(index)?.toString() ?: ""

    override fun makeUserId() = userData(0)

    override fun makeStudentId() = userData(1)

    override fun makeCardId() = userData(2)

    override fun makePrefs(): SharedPreferences? =
        makeActivity()?.getSharedPreferences("ZKConnected", Context.MODE_PRIVATE)

    override fun makeHost() = ServiceRegistry.host

    /**
     * The host with the flag put in place of its "%s", ending in "/" and the API prefix.
     */
    override fun makeHttps(flag: String): String {
        val host = makeHost().let { if (it.contains("%s")) String.format(it, flag) else it }
        return host.trimEnd('/') + "/" + com.mivitro.connected.Utils.ResponseParser.apiPrefix
    }

    override fun makeNetworking(): Networking = networking ?: (ServiceRegistry.networkingClass
        ?: throw IllegalStateException("ConnectionSetup.init was not called")).java.constructors.first()
        .newInstance(this).let { it as Networking }.also { networking = it }

    override fun makeBLEService(): BLEService = bleService ?: (ServiceRegistry.bleServiceClass
        ?: throw IllegalStateException("ConnectionSetup.init was not called")).java.constructors.first()
        .newInstance(this).let { it as BLEService }.also { bleService = it }

    override fun makeProgressHUD(): ProgressHUD = (ServiceRegistry.progressHudClass
        ?: throw IllegalStateException("ConnectionSetup.init was not called")).java.constructors.first()
        .newInstance(makeActivity()) as ProgressHUD

    override fun makeCommandExecuter() = commandExecuter ?: CommandExecuter(this).also { commandExecuter = it }

    override fun makeCommandReceiver() = commandReceiver ?: CommandReceiver(this).also { commandReceiver = it }

    override fun makeCommand(type: KClass<out Command>): Command? =
        type.java.constructors.firstOrNull { it.parameterTypes.size == 1 }?.newInstance(this) as? Command

    override fun makeProcessExecuter() = processExecuter ?: ProcessExecuter(this).also { processExecuter = it }

    // region HUD
    override fun makeShowHUD(message: String?) {
        HudManager.showMessage(this, message)
    }

    override fun makeDelayHUD(message: String?) {
        HudManager.showMessage(this, message, 1200)
    }

    override fun makeHideHUD() {
        HudManager.dismissAll(makeActivity())
    }

    @Suppress("UNCHECKED_CAST")
    override fun makeResultHUD(result: Result<*>?, action: Action) {
        HudManager.showResult(this, result as Result<Any?>?, action)
    }

    fun isHudShown() = HudManager.huds[makeActivity()]?.isViewGo == false

    /**
     * While loading is off (a flow run without HUD), progress texts are not shown.
     */
    fun setLoading(value: Boolean) {
        loading = value
    }

    override fun setProgress(message: String) {
        if (loading) makeShowHUD(message)
    }
    // endregion

    // region results
    fun registerErrorInterceptor(interceptor: (Result<Any>?) -> Boolean) {
        errorHold = interceptor
    }

    fun registerRetry(handler: (Result<Any>?) -> Boolean) {
        retry = handler
    }

    /**
     * A failure goes first to the retry handler, else to the error interceptor; when neither takes
     * it, it is shown.
     */
    fun handleResult(result: Result<Any>?): Boolean {
        if (result !is Failure) return false
        return retry?.invoke(result) == true || errorHold?.invoke(result) == true
    }

    fun showResult(result: Result<Any>?) {
        if (!handleResult(result)) makeResultHUD(result, Action.none)
    }

    override fun showError(message: String) {
        makeDelayHUD(message)
    }

    override fun showError(result: Result<Any>?) {
        if (result is Failure) showResult(result)
    }

    /**
     * Failures are reported to the crash log.
     */
    fun report(result: Result<Any>?) {
        if (result is Failure) reportException("${result.title}", result.desc)
    }

    override fun makeAlert(title: String, message: String?) {
        val text = message ?: device.value("closeFailHint") as? String ?: ""
        com.mivitro.connected.Utils.showAlert(makeActivity(), title, text, listOf("知道了")) {}
    }

    fun setBillListener(listener: (Float, String) -> Unit) {
        billListener = listener
    }

    /**
     * The money comes in cents.
     */
    override fun makeBillAlert(money: Int, time: String) {
        makeActivity()?.runOnUiThread { billListener?.invoke(money * 0.01f, time) }
    }
    // endregion

    // region state
    fun setWashMode(mode: WashMode?) {
        washMode = mode
    }

    override fun makeWashMode() = washMode

    fun saveOpeningId(openingId: String) = OpeningIdStore.saveOpeningId(this, str = openingId)

    fun loadOpeningId() = OpeningIdStore.getOpeningId(this)

    fun resetDevice() {
        device.ble = null
        device.isPicked = false
    }

    fun clearCaches() {
        bleService?.disconnectAll()
        commandReceiver?.clear()
        bleService = null
        networking = null
        commandExecuter = null
        commandReceiver = null
        processExecuter = null
    }
    // endregion
}

/**
 * A manager for the page's activity and device (a fresh Device when none is given).
 */
fun createConnectedManager(activity: FragmentActivity, device: Device? = null): ConnectedManager {
    val activityRef = java.lang.ref.WeakReference(activity)
    val theDevice = device ?: Device()
    return ConnectedManager(object : ConnectionDependencies {
        override fun makeActivity() = activityRef.get()

        override fun makeDevice() = theDevice
    })
}
