/*
 * Base for raw BLE commands: it decides when a read reply forms a whole frame and, by default,
 * sends the command string as is.
 */
package com.mivitro.connected.impl.zk.RawBLE.Command

import com.mivitro.connected.Command.Command
import com.mivitro.connected.Command.CommandDependencies
import com.mivitro.connected.Command.CommandFrame
import com.mivitro.connected.Command.CommandOutput
import com.mivitro.connected.Entities.parseHexInt
import com.mivitro.logassitant.hasPrefix
import com.mivitro.logassitant.substringSafe

open class RBCommand(dependencies: CommandDependencies) : Command(dependencies) {

    override fun readResult(readData: String): CommandFrame {
        // A frame starts with 550001, followed by a length byte read with parseHexInt. For
        // example, "550001021122" gives contentLength 2 and (12 - 8) / 2 = 2, so it is complete,
        // while "5500010211" gives 1 and stays incomplete.
        val contentLength: Int =
            if (readData.hasPrefix("550001") && readData.length >= 8) {
                readData.substringSafe(6, 2).parseHexInt()
            } else 0

        if ((readData.length - 8) / 2 == contentLength) {
            return CommandFrame(true, readData)
        }
        return CommandFrame(false, readData)
    }

    override fun runCommand(cmd: String, input: Any?): CommandOutput? {
        return CommandOutput(cmd)
    }
}
