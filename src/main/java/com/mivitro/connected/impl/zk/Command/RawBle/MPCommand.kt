/*
 * Base for raw BLE meter commands. It sends the command string unchanged, decides when an incoming
 * reply is complete, and maps the reply to a success or failure result.
 */
package com.mivitro.connected.impl.zk.Command.RawBle

import com.mivitro.connected.Command.Command
import com.mivitro.connected.Command.CommandDependencies
import com.mivitro.connected.Command.CommandFrame
import com.mivitro.connected.Command.CommandOutput
import com.mivitro.connected.Entities.Failure
import com.mivitro.connected.Entities.Result
import com.mivitro.connected.Entities.SuccessResult
import com.mivitro.connected.impl.zk.IOT_NB_4G.DataError
import com.mivitro.logassitant.hasPrefix

open class MPCommand(dependencies: CommandDependencies): Command(dependencies) {

    override fun readResult(readData: String): CommandFrame {
        // Replies that start with 55 keep accumulating until at least 40 characters have arrived.
        // Any other reply counts as complete on the first read.
        return if (readData.hasPrefix("55")) {
            CommandFrame(
                complete = readData.length >= 40,
                accumulatedData = readData
            )
        } else {
            CommandFrame(
                complete = true,
                accumulatedData = readData
            )
        }
    }

    override fun onRead(commandOutput: Any?, readData: String, completion: (Result<Any>) -> Unit) {

        // Only the exact reply A5 and the one fixed reply string are failures. A complete 55 frame
        // and any other data fall to the else branch and succeed with the raw text.
        when {
            readData.startsWith("AA") -> {
                completion(SuccessResult("开阀成功"))
            }
            readData == "A5" -> {
                completion(Failure(DataError.设备正在忙))
            }
            readData == "41542B414444423F" -> {
                completion(Failure("水表正在重启", "6秒钟后再重试"))
            }
            else -> {
                completion(SuccessResult(readData))
            }
        }
    }

    override fun runCommand(cmd: String, commandOutput: Any?): CommandOutput? = CommandOutput(cmd)
}
