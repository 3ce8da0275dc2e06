/*
 * Builds and runs the Bluetooth command sequence for an opening, closing or collect action, then
 * reshapes the executer's result before it reaches the caller. execute picks a list of command
 * classes and a wrapping callback for each action, then makes one executer call at the end. The
 * wrapper may start further runs on the same executer, reusing the captured command list. Any
 * other action runs an empty list with the caller's callback unwrapped.
 */
package com.mivitro.connected.impl.zk.IOT_NB_4G.Process

import com.mivitro.connected.Command.Command
import com.mivitro.connected.Entities.Action
import com.mivitro.connected.Entities.CollectType
import com.mivitro.connected.Entities.Result
import com.mivitro.connected.Entities.SuccessResult
import com.mivitro.connected.Entities.getString
import com.mivitro.connected.Process.Process
import com.mivitro.connected.Process.ProcessDependencies
import com.mivitro.connected.impl.zk.DeviceType
import com.mivitro.connected.impl.zk.deviceType
import com.mivitro.connected.impl.zk.IOT_NB_4G.DataError
import com.mivitro.connected.impl.zk.IOT_NB_4G.Command.AuthClean0602Command
import com.mivitro.connected.impl.zk.IOT_NB_4G.Command.AuthOpen0601Command
import com.mivitro.connected.impl.zk.IOT_NB_4G.Command.AuthSetting07Command
import com.mivitro.connected.impl.zk.IOT_NB_4G.Command.AuthorityReqCommand
import com.mivitro.connected.impl.zk.IOT_NB_4G.Command.RateAlarmReqCommand
import com.mivitro.connected.impl.zk.IOT_NB_4G.Command.ReadDevInfoF0Command
import com.mivitro.connected.impl.zk.IOT_NB_4G.Command.ReadMyself0201Command
import com.mivitro.connected.impl.zk.IOT_NB_4G.Command.ReadOthers0200Command
import com.mivitro.connected.impl.zk.IOT_NB_4G.Command.ReadRandom08Command
import com.mivitro.connected.impl.zk.IOT_NB_4G.Command.SendClose14Command
import com.mivitro.connected.impl.zk.IOT_NB_4G.Command.SettingParReqCommand
import com.mivitro.connected.impl.zk.IOT_NB_4G.Command.SettingSynReqCommand
import kotlin.reflect.KClass

class BluetoothProcess(dependencies: ProcessDependencies) : Process(dependencies) {

    override fun execute(action: Action, completion: (Result<Any>?) -> Unit) {
        var commandTypes: List<KClass<out Command>> = emptyList()
        // Computed once and shared by opening and collect: when the device's sn equals "",
        // ReadDevInfoF0Command goes ahead of the other commands in both lists.
        val conditionCommandTypes: List<KClass<out Command>> = if (dependencies.makeDevice().sn == "") listOf(ReadDevInfoF0Command::class) else emptyList()

        var innerCompletion: (Result<Any>?) -> Unit = completion
        val commandExecuter = dependencies.makeCommandExecuter()
        when (action) {
            is Action.opening -> {
                commandTypes = conditionCommandTypes + listOf(ReadRandom08Command::class, ReadMyself0201Command::class, AuthorityReqCommand::class, AuthOpen0601Command::class)

                //洗衣机或烘干机返回状态 02 时，重新执行一次开启流程
                var hasExtraDeviceInfo = false
                // Read once, before any command runs, so the retry check below uses the device
                // type from this moment.
                val deviceType = dependencies.makeDevice().deviceType
                // This lambda reads innerCompletion when it runs, and by then innerCompletion is
                // this same lambda, so the rerun below reports back here. hasExtraDeviceInfo is
                // set before the rerun, so a second "02" from a washer or dryer goes to the caller
                // instead of triggering another run.
                innerCompletion = { result: Result<Any>? ->
                    if (result?.dataString == DataError.该账户正在使用中.toString()) {
                        completion(SuccessResult("该账户正在使用中"))
                    } else {
                        // A null result or a missing success map leaves status null, so that
                        // result, even a null one, goes straight to completion.
                        val data = result?.success?.toMap()
                        val status = data?.getString("status")
                        if (!hasExtraDeviceInfo && (deviceType == DeviceType.wash || deviceType == DeviceType.dryer) && status == "02") {
                            hasExtraDeviceInfo = true
                            // The rerun uses the same list, including ReadDevInfoF0Command if it
                            // was prepended.
                            commandExecuter.execute(action, null, commandTypes, innerCompletion)
                        } else {
                            completion(result)
                        }
                    }
                }
            }
            is Action.closing -> {
                commandTypes = listOf(SendClose14Command::class)
                // A result whose dataString is "设备已关闭" becomes a SuccessResult. For a null result,
                // isSuccess == false is not true, so no alert is raised and null is forwarded.
                innerCompletion = { result: Result<Any>? ->
                    if (result?.dataString == "设备已关闭") {
                        completion(SuccessResult("设备已关闭"))
                    } else {
                        if (result?.isSuccess == false) {
                            dependencies.makeAlert("关阀失败建议", null)
                        }
                        completion(result)
                    }
                }
            }

            is Action.collect -> {
                // Has the same shape as the opening list, but the read step depends on action.type
                // and the last step is AuthClean0602Command.
                commandTypes = conditionCommandTypes + listOf(ReadRandom08Command::class, if (action.type == CollectType.myself) ReadMyself0201Command::class else ReadOthers0200Command::class, AuthorityReqCommand::class, AuthClean0602Command::class)
                innerCompletion = { result: Result<Any>? ->
                    if (result !is SuccessResult) {
                        completion(result)
                    } else if (result?.dataString == "采集成功") {
                        //值为 04 时先下发参数设置，再读取设备信息和告警
                        if (result.fallback == "04") {
                            commandTypes = listOf(SettingParReqCommand::class, AuthSetting07Command::class, SettingSynReqCommand::class)
                            // The settings run's result is never inspected. Whatever it returns,
                            // the device-info and rate-alarm read follows, and only that run's
                            // result reaches the caller.
                            commandExecuter.execute(action, null, commandTypes) {
                                commandTypes = listOf(ReadDevInfoF0Command::class, RateAlarmReqCommand::class)
                                commandExecuter.execute(action, null, commandTypes, completion)
                            }
                        } else {
                            completion(result)
                        }
                    } else {
                        // A SuccessResult with any other dataString reruns the full collect list
                        // through this same wrapper, with no counter, until a non-success or
                        // "采集成功" arrives.
                        commandExecuter.execute(action, null, commandTypes, innerCompletion)
                    }
                }
            }
            else -> {}
        }

        // This is the only starting call; each branch has already set commandTypes and
        // innerCompletion for it.
        commandExecuter.execute(action, null, commandTypes, innerCompletion)
    }
}
