/*
 * Creates each listed process class by reflection, one at a time, and starts the next one only
 * after the previous one reports a non-success result. The first success, or an early stop from a
 * process's own handler, ends the run and reaches completion once. running holds the process in
 * flight and is cleared whenever the run ends.
 */
package com.mivitro.connected.Process

import com.mivitro.connected.Entities.Action
import com.mivitro.connected.Entities.Failure
import com.mivitro.connected.Entities.Result
import com.mivitro.connected.Entities.SuccessResult
import kotlin.reflect.KClass

/**
 * Runs the processes in order until one succeeds: the list is the fallback order (e.g. Bluetooth
 * first, then NB/4G, then offline). The last failure is reported when none succeeds.
 */
class ProcessExecuter(private val dependencies: ProcessDependencies) {

    private var running: Process? = null

    fun execute(action: Action, processTypes: List<KClass<out Process>>, completion: (Result<Any>?) -> Unit) {
        executeAt(0, action, processTypes, null, completion)
    }

    private fun executeAt(
        index: Int,
        action: Action,
        processTypes: List<KClass<out Process>>,
        last: Result<Any>?,
        completion: (Result<Any>?) -> Unit
    ) {
        // Past the last type, completion gets the last process's failure. With an empty list it
        // gets the default "失败" failure instead.
        if (index >= processTypes.size) {
            running = null
            completion(last ?: Failure("失败"))
            return
        }
        // Uses the first public constructor and passes the dependencies as its only argument, so a
        // process type whose first constructor takes anything else throws here.
        val process = processTypes[index].java.constructors.first().newInstance(dependencies) as Process
        running = process
        // Whichever fires first, the stop handler or the completion, sets done, so completion is
        // never called twice for one process and a late callback cannot start the next type.
        var done = false
        process.errorHandler.stop = { result ->
            if (!done) {
                done = true
                running = null
                completion(result)
            }
        }
        process.execute(action) { result ->
            if (done) return@execute
            done = true
            if (result is SuccessResult) {
                running = null
                completion(result)
            } else {
                executeAt(index + 1, action, processTypes, result, completion)
            }
        }
    }
}
