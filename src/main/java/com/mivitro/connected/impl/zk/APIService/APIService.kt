/*
 * Declares the asynchronous server operations of the zk device layer as an abstract HttpService.
 * Every operation reports through a completion callback instead of returning a value, and most
 * deliver a Result wrapping a string-keyed map. Subclasses reach the platform through the shared
 * dependencies property.
 */
package com.mivitro.connected.impl.zk.APIService

import com.mivitro.connected.Command.CommandDependencies
import com.mivitro.connected.Entities.Action
import com.mivitro.connected.Entities.Result
import com.mivitro.connected.Entities.SuccessResult
import com.mivitro.connected.Utils.HttpService
import java.lang.ref.WeakReference

/**
 * Concrete services hand their CommandDependencies to this constructor and read them back through
 * the dependencies property.
 */
internal abstract class APIService(dependencies: CommandDependencies) : HttpService {

    abstract fun getMachineInfo(qrCode: String, completion: (Result<Map<String, Any>>) -> Unit)

    abstract fun updateMachine(dic: Map<String, Any>, completion: (Result<Map<String, Any>>) -> Unit)

    abstract fun operateValve(action: Action, params: Map<String, Any>, completion: (Result<Map<String, Any>>) -> Unit)

    abstract fun queryDeviceInfo(deviceInfo: Map<String, Any>, completion: (Result<Map<String, Any>>) -> Unit)

    abstract fun queryStatus(completion: (Result<Map<String, Any>>) -> Unit)

    abstract fun queryConfig(completion: (Result<Map<String, Any>>) -> Unit)

    abstract fun reportApiError(completion: (Result<Map<String, Any>>) -> Unit)

    /**
     * Unlike the other operations, this one takes a nullable earlier result, and its completion
     * carries Result<Any> rather than a map.
     */
    abstract fun setPosRate(
        settingsResult: SuccessResult<Any>?,
        completion: (Result<Any>) -> Unit
    )

    abstract fun getValveStateByWord(action: Action, params: String, completion: (Result<Map<String, Any>>) -> Unit)

    abstract fun gatherParseUseData(action: Action, params: Map<String, Any>, completion: (Result<Map<String, Any>>) -> Unit)

    abstract fun getValveStateById(action: Action, id: String, completion: (Result<Map<String, Any>>) -> Unit)

    abstract fun closeValve(action: Action, params: Map<String, Any>, completion: (Result<Map<String, Any>>) -> Unit)

    abstract fun openValve(action: Action, params: Map<String, Any>, completion: (Result<Map<String, Any>>) -> Unit)

    abstract fun submitGatherParseUseData(action: Action, params: Map<String, Any>, completion: (Result<Map<String, Any>>) -> Unit)

    abstract fun requestWxAuth(action: Action, params: Map<String, Any>, completion: (Result<Map<String, Any>>) -> Unit)

    /**
     * Resolved on first access and then cached by lazy. It is declared nullable, so callers go
     * through safe calls and skip their work when it is null.
     */
    val dependencies: CommandDependencies? by lazy { WeakReference(dependencies).get() }
}
