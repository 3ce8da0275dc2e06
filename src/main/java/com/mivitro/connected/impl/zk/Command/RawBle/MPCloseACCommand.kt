/*
 * Builds the close-valve command, whose name is AC followed by an eight-character code derived
 * from studentId.
 */
package com.mivitro.connected.impl.zk.Command.RawBle

import com.mivitro.connected.Command.CommandDependencies
import com.mivitro.logassitant.hexToLong
import com.mivitro.logassitant.logDebug
import com.mivitro.logassitant.longToHex
import com.mivitro.logassitant.substringSafe

class MPCloseACCommand(
    dependencies: CommandDependencies
) : MPCommand(dependencies) {

    /**
     * Computed once, on first use. studentId as a long is bit-inverted, XORed with a fixed mask
     * and turned into hex. Only the last eight characters are kept.
     */
    val closeId by lazy {
        var start = hexToLong(studentId).inv()
        logDebug("取反 $start")
        start = start xor 0xAAAAAAAAAAAAAAA
        logDebug("异或 $start")
        val result = longToHex(start).substringSafe(longToHex(start).length-8,8)
        logDebug("结果:$result")
        return@lazy result
    }

    override val commandName get() = "AC${closeId}"

    override val commandArg get() = "关阀"
}
