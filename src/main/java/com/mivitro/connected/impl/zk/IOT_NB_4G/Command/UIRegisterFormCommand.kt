/*
 * Creates a registration form fragment and lets the caller configure it through the closure before
 * it is shown. It is then shown on the activity's fragment manager with the tag "register", and a
 * null activity throws.
 */
package com.mivitro.connected.impl.zk.IOT_NB_4G.Command

import com.mivitro.connected.Command.CommandDependencies
import com.mivitro.connected.Command.UIPresentedCommand
import com.mivitro.connected.impl.zk.IOT_NB_4G.Presentation.RegisterFormMaker

class UIRegisterFormCommand(dependencies: CommandDependencies): UIPresentedCommand<RegisterFormMaker>(dependencies) {
    override fun present(closure: (RegisterFormMaker) -> Unit) {
        val fragment = RegisterFormMaker()
        closure(fragment)
            val activity = dependencies.makeActivity()!!
        fragment.show(activity.supportFragmentManager, "register")
    }
}
