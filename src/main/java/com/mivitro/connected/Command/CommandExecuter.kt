/*
 * Runs a list of Command types in order, passing each success to the next command and stopping at
 * the first non-success. Commands are built through a weakly held CommandDependencies. Callbacks
 * reach the executer through a weak self, so a released executer simply stops the chain.
 * pendingCommands gathers the commands of a chained pair so that completeAll can cancel them
 * before it delivers the final result. Each execute replaces commandTypes and restarts at index 0.
 */
package com.mivitro.connected.Command

import com.mivitro.connected.Entities.Action
import com.mivitro.connected.Entities.Failure
import com.mivitro.connected.Entities.Result
import com.mivitro.connected.Entities.SuccessResult
import com.mivitro.connected.Utils.WeakReferenceDelegate
import java.lang.ref.WeakReference
import kotlin.reflect.KClass

class CommandExecuter(dependencies: CommandDependencies) {

    // region public vars
    var action: Action = Action.none
    // endregion

    // region state
    private var dependenciesRef: WeakReference<CommandDependencies> = WeakReference(dependencies)

    private var commandTypes: List<KClass<out Command>> = emptyList()

    var pendingCommands = mutableListOf<Command?>()
    // endregion

    // region public func
    fun execute(action: Action = Action.none, success: SuccessResult<Any>? = null,
                commandTypes:  List<KClass<out Command>>, completion: (Result<Any>?) -> Unit) {
        this.action = action
        this.commandTypes = commandTypes
        this.executeAt(0, success, completion)
    }

    fun abort(result: Result<Any>?, completion: ((Result<Any>?) -> Unit)) {
        // Emptying the list means any step still running finds no next command to build.
        commandTypes = emptyList()
        completeAll(result, completion)
    }
    // endregion

    // region private func
    private fun executeAt(index: Int,
                          result: Result<Any>?,
                          completion: ((Result<Any>?) -> Unit)): Command? {

        // For example, with two types and two successes, executeAt(2, r) skips this block and
        // completes with r.
        if (index < commandTypes.size) {
            val command = dependenciesRef.get()?.makeCommand(commandTypes[index])
            val self by WeakReferenceDelegate(this)

            when {
                command == null -> {}

                // a chained second-to-last command runs alongside the last one; its success cancels both
                command.isChained && index == commandTypes.size - 2 -> {
                    pendingCommands.add(command)
                    // completed is shared by both callbacks, so only the first to finish reaches
                    // completion. A failure from the chained command is ignored, and the last
                    // command's result decides the outcome.
                    var completed = false
                    command.execute(action = action, success = result?.asSuccess()) { r ->
                        when (r) {
                            is SuccessResult -> {
                                if (!completed) {
                                    completed = true
                                    self?.completeAll(r, completion)
                                }
                            }
                        }
                    }
                    // executeAt returns the command it started, which joins the pending list. A
                    // success from the chained command therefore cancels the last command still
                    // running.
                    pendingCommands.add(executeAt(index + 1, result) { r ->
                        if (!completed) {
                            completed = true
                            completion(r)
                        }
                    })
                }

                // run command
                else -> command.execute(action = action, success = result?.asSuccess()) { r ->
                    when (r) {
                        is SuccessResult -> {
                            // Each success becomes the next command's input, and the final success
                            // becomes the chain's result.
                            self?.executeAt(index + 1, r, completion)
                        }
                        else -> {
                            self?.completeAll(r, completion)
                        }
                    }
                }
            }
            return command
        }

        if (result != null) {
            completeAll(result, completion)
        } else {
            // Reached only when the list is empty from the start and no prior result was given.
            completeAll(Failure("失败"), completion)
        }

        return null
    }

    private fun completeAll(result: Result<Any>?, completion: ((Result<Any>?) -> Unit)) {
        // Cancelling only sets isCancelled, so a pending command is stopped at its next execute
        // call.
        pendingCommands.filterNotNull().forEach {
            it.cancel()
        }
        pendingCommands.clear()
        completion(result)
    }
    // endregion
}
