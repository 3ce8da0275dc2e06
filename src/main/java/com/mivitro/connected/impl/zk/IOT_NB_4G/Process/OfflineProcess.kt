/*
 * Runs the offline command sequence for opening or closing a device and adapts the executer's
 * result for the caller. Opening runs ReadRandom08Command then OfflineOpen01Command and turns a
 * DataError.该账户正在使用中 response into a SuccessResult. Closing works the same way as the Bluetooth
 * closing: "设备已关闭" becomes success, and a failed result raises the "关阀失败建议" alert before it is
 * forwarded.
 */
package com.mivitro.connected.impl.zk.IOT_NB_4G.Process

import com.mivitro.connected.Command.Command
import com.mivitro.connected.Entities.Action
import com.mivitro.connected.Entities.Result
import com.mivitro.connected.Entities.SuccessResult
import com.mivitro.connected.Process.Process
import com.mivitro.connected.Process.ProcessDependencies
import com.mivitro.connected.impl.zk.IOT_NB_4G.DataError
import com.mivitro.connected.impl.zk.IOT_NB_4G.Command.OfflineOpen01Command
import com.mivitro.connected.impl.zk.IOT_NB_4G.Command.ReadRandom08Command
import com.mivitro.connected.impl.zk.IOT_NB_4G.Command.SendClose14Command
import kotlin.reflect.KClass

class OfflineProcess(dependencies: ProcessDependencies) : Process(dependencies) {
    override fun execute(action: Action, completion: (Result<Any>?) -> Unit) {
        dependencies.makeDevice()
        var commandTypes: List<KClass<out Command>> = emptyList()

        // Declared without a value. Each when branch assigns it exactly once, which Kotlin
        // requires before the executer call below.
        val innerCompletion: (Result<Any>?) -> Unit
        val commandExecuter = dependencies.makeCommandExecuter()
        when (action) {
            is Action.opening -> {
                // Unlike the Bluetooth opening, there is no serial-number check, no authority step
                // and no washer or dryer retry.
                commandTypes = listOf(ReadRandom08Command::class, OfflineOpen01Command::class)
                innerCompletion = { result: Result<Any>? ->
                    if (result?.dataString == DataError.该账户正在使用中.toString()) {
                        completion(SuccessResult("该账户正在使用中"))
                    } else {
                        completion(result)
                    }
                }
            }
            is Action.closing -> {
                commandTypes = listOf(SendClose14Command::class)
                innerCompletion = { result: Result<Any>? ->
                    if (result?.dataString == "设备已关闭") {
                        completion(SuccessResult("设备已关闭"))
                    } else {
                        if (result?.isSuccess == false) {
                            // The alert is raised only for a non-null result reporting failure; a
                            // null result is forwarded without it.
                            dependencies.makeAlert("关阀失败建议", null)
                        }
                        completion(result)
                    }
                }
            }
            else -> {
                // Other actions run an empty command list and hand the result to the caller
                // unchanged.
                innerCompletion = completion
            }
        }

        commandExecuter.execute(action, null, commandTypes, innerCompletion)
    }
}
