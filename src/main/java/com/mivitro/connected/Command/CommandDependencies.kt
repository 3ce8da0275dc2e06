package com.mivitro.connected.Command

import com.mivitro.connected.CommonDependencies
import com.mivitro.connected.DependenciesDelegate
import com.mivitro.connected.Entities.Action
import com.mivitro.connected.Entities.Result
import com.mivitro.connected.WashMode
import kotlin.reflect.KClass

interface CommandDependencies : CommonDependencies {
    var delegate: DependenciesDelegate?
    fun makeCommandExecuter(): CommandExecuter
    fun makeCommandReceiver(): CommandReceiver
    fun makeCommand(type: KClass<out Command>): Command?
    fun makeBillAlert(money: Int, time: String)
    fun makeWashMode(): WashMode?
    fun makeResultHUD(result: Result<*>?, action: Action)
}
