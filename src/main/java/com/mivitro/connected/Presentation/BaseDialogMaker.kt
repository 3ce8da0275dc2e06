/*
 * A base dialog fragment that takes a callback, entry result and dependencies from its caller,
 * copies the entry map into editable data, and drops those references on dismissal.
 */
package com.mivitro.connected.Presentation

import android.content.DialogInterface
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.mivitro.connected.Command.CommandDependencies
import com.mivitro.connected.Command.UIPresentedMaker
import com.mivitro.connected.Entities.Result
import com.mivitro.connected.Entities.SuccessResult
import com.mivitro.logassitant.R

open class BaseDialogMaker : DialogFragment(), UIPresentedMaker {
    override var completion: ((Result<Any>?) -> Unit)?=null
    override var entrySuccess: SuccessResult<Any>? = null
    override var dependencies: CommandDependencies? = null
    var data: MutableMap<String, Any?> = mutableMapOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // entrySuccess must be set before onCreate; if it is null or not a map, data starts empty.
        data = (entrySuccess?.value as? Map<String, Any?>)?.toMutableMap() ?: mutableMapOf()
        setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogMakerStyle)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // The fragment stops holding the caller's callback and dependencies once closed.
        completion = null
        entrySuccess = null
        dependencies = null
    }

    override fun onStart() {
        super.onStart()
        // The dialog exists by now, so the back key cannot cancel it.
        dialog?.setCancelable(false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
