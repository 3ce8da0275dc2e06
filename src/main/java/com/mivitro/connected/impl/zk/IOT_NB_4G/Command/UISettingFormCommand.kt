/*
 * Builds the settings form fragment and hands it to the closure for setup first. It is then shown
 * under the tag "setting", and a null result from makeActivity makes the !! throw.
 */
package com.mivitro.connected.impl.zk.IOT_NB_4G.Command

import com.mivitro.connected.Command.CommandDependencies
import com.mivitro.connected.Command.UIPresentedCommand
import com.mivitro.connected.impl.zk.IOT_NB_4G.Presentation.SettingFormMaker

class UISettingFormCommand(dependencies: CommandDependencies): UIPresentedCommand<SettingFormMaker>(dependencies) {

    override fun present(closure: (SettingFormMaker) -> Unit) {
        val fragment = SettingFormMaker()
        closure(fragment)
        val activity = dependencies.makeActivity()!!
        fragment.show(activity.supportFragmentManager, "setting")
    }

}
