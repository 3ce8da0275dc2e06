/*
 * Base for commands that show a screen. Execution hides the HUD and calls present; when the screen
 * is handed back, it receives the entry data, completion and dependencies, and finishMaker closes
 * it through the stored maker.
 */
package com.mivitro.connected.Command

import com.mivitro.connected.Entities.Action
import com.mivitro.connected.Entities.Result
import com.mivitro.connected.Entities.SuccessResult
import com.mivitro.connected.Utils.WeakReferenceDelegate

abstract class UIPresentedCommand<T : UIPresentedMaker> : Command {
    var maker: T? = null

    constructor(dependencies: CommandDependencies) : super(dependencies)

    abstract fun present(closure: (T) -> Unit)

    fun finishMaker() {
        maker?.finishNoNull()
    }

    override fun execute(
        action: Action,
        data: SuccessResult<Any>?,
        completion: (Result<Any>?) -> Unit
    ) {
        dependencies.makeHideHUD()
        val self by WeakReferenceDelegate(this)
        // These assignments happen only when present calls the closure; if the command has been
        // collected, maker is not stored and dependencies is set to null.
        present { confirm ->
            self?.maker = confirm
            confirm.entrySuccess = data
            confirm.completion = completion
            confirm.dependencies = self?.dependencies
        }
    }

}
