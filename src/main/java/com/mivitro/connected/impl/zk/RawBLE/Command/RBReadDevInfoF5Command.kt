/*
 * Raw BLE read of device info: the command name is a complete fixed frame, and the argument is the
 * read label.
 */
package com.mivitro.connected.impl.zk.RawBLE.Command

import com.mivitro.connected.Command.CommandDependencies

class RBReadDevInfoF5Command(dependencies: CommandDependencies) : RBCommand(dependencies) {

    override val commandName: String get() {
        return "55000103f500f7"
    }

    override val commandArg: String get() {
        return "读取"
    }
}
