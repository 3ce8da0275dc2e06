package com.mivitro.connected.Process

import com.mivitro.connected.Entities.Action
import com.mivitro.connected.Entities.Result

/**
 * One way of doing an action (a chain of commands). The executer hands each process the handler
 * that ends the whole run early, e.g. when the device cannot be connected at all.
 */
abstract class Process(val dependencies: ProcessDependencies) {

    class Handler {
        internal var stop: ((Result<Any>?) -> Unit)? = null

        fun handleError(result: Result<Any>?) {
            stop?.invoke(result)
        }

        fun handleConnectFailure(result: Result<Any>?) = handleError(result)
    }

    val errorHandler = Handler()

    val commandExecuter get() = errorHandler

    abstract fun execute(action: Action, completion: (Result<Any>?) -> Unit)
}
