/*
 * Turns one step of a command chain into data and hands that data to a receiver for sending.
 * Collaborators come lazily from CommandDependencies. execute takes the previous step's success,
 * copies device fields from it, and stores its value. It then asks runCommand for output, built
 * from commandName and commandExtra. A 200 code with usable data goes to sendWithRetry, and
 * anything else goes to completion as a Failure. Subclasses supply commandName, runCommand,
 * readResult and onRead; the defaults run nothing and echo read data back as a success.
 */
package com.mivitro.connected.Command

import android.os.Handler
import com.mivitro.connected.Entities.Action
import com.mivitro.connected.Entities.Device
import com.mivitro.connected.Entities.Failure
import com.mivitro.connected.Entities.Result
import com.mivitro.connected.Entities.SuccessResult
import com.mivitro.logassitant.logError

open class Command(var dependencies: CommandDependencies) {

    // region dependencies
    val userId by lazy { dependencies.makeUserId() }

    val studentId by lazy { dependencies.makeStudentId() }

    val cardId by lazy { dependencies.makeCardId() }

    val device by lazy { dependencies.makeDevice() }

    val executer by lazy { dependencies.makeCommandExecuter() }

    val prefs by lazy { dependencies.makePrefs() }
    // endregion dependencies

    // region public vars
    var currentAction: Action = Action.none
        /**
         * Only execute sets this, so it keeps the action of the latest execute call, even one that
         * then stops because of cancellation.
         */
        private set

    /**
     * Once cancel sets this, every later execute returns early and never calls its completion.
     */
    var isCancelled = false

    var lastResultData: Any? = null
    // endregion

    open val commandName: String?
        get() = null

    open val commandArg: String?
        get() = null

    open val commandExtra: Any?
        get() = null

    open val isChained: Boolean
        get() = false

    open fun readResult(readData: String): CommandFrame {
        return CommandFrame(true, readData)
    }

    /**
     * Returning null makes execute complete with a Failure that names the command.
     */
    open fun runCommand(cmd: String, arg: Any?): CommandOutput? {
        return null
    }

    open fun onRead(command: Any?, readData: String, completion: (Result<Any>) -> Unit) {
        completion(SuccessResult(readData))
    }

    open fun checkHex(hex: String): Boolean {
        return true
    }

    // region public func
    fun cancel() {
        this.isCancelled = true
    }

    fun requestTradeNo(action: Action, completion: (Result<Any>) -> Unit) {
        val delegate = dependencies.delegate
        // Only the opening action asks the delegate. Any other action, or a missing delegate,
        // completes at once with an empty trade number.
        if (delegate != null && action == Action.opening) {
            delegate.getTradeNo(completion)
        } else {
            completion(SuccessResult(""))
        }
    }

    open fun execute(action: Action = Action.none, success: SuccessResult<Any>? = null, completion: (Result<Any>?) -> Unit) {
        this.currentAction = action
        if (isCancelled) {
            logError("取消命令 ${commandName ?: ""} ${commandExtra ?: ""}")
            return
        }

        when (success) {
            is SuccessResult<Any> -> {
                // This particular dataString short-circuits the command: the incoming success is
                // passed straight on and nothing is run or sent.
                if (success.dataString == "采集成功") {
                    completion(success)
                    return
                }
                // The fields are copied into the existing lazily built device rather than
                // replacing it, so anything already holding that object sees the new values.
                if (success.value is Device) {
                    device.mac = (success.value as Device).mac
                    device.rawName = (success.value as Device).rawName
                    device.ble = (success.value as Device).ble
                }
            }
            else -> {}
        }
        lastResultData = success?.value

        // With a null commandName nothing runs and completion is never called.
        commandName?.let { commandName ->

            logError("执行命令 $commandName ${commandExtra ?: ""}")

            val output = runCommand(commandName, commandExtra)
            if (output != null) {
                // Data that is not a String becomes null under as?, which is not equal to "", so
                // it is still sent. Only an empty string or a code other than 200 fails.
                if (output.code == 200 && (output.data as? String) != "") {
                    sendWithRetry(data = output.data as Any, completion = completion)
                } else {
                    completion(Failure(output.message))
                }
            } else {
                completion(Failure("获取${commandName}命令失败"))
            }
        }
    }
    // endregion

    // region send
    // while the receiver is busy, retries up to three times, one second apart
    open fun sendWithRetry(data: Any, completion: (Result<Any>?) -> Unit, retry: Int = 0) {

        val receiver = dependencies.makeCommandReceiver()
        // A fresh receiver is fetched on every attempt. At retry 0, 1 and 2 a busy receiver causes
        // a one-second wait. At retry 3 the data is sent even if the receiver is still busy.
        if (!receiver.sending || retry > 2) {
            receiver.startReceive(data = data, command = this, completion = completion)

        } else {
            // Handler() binds to the calling thread's Looper, so the retry runs on that same
            // thread, and that thread must have a Looper.
            val handler = Handler()
            handler.postDelayed({
                sendWithRetry(data = data, completion = completion, retry = retry + 1)
            }, 1000)
        }
    }
    // endregion
}
