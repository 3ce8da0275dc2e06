/*
 * Contract for screens shown by commands: the command fills in dependencies, the entry result and
 * the completion, and finishNoNull closes the hosting activity.
 */
package com.mivitro.connected.Command

import android.app.Activity
import androidx.fragment.app.Fragment
import com.mivitro.connected.Entities.Result
import com.mivitro.connected.Entities.SuccessResult

interface UIPresentedMaker {
    var dependencies: CommandDependencies?

    var entrySuccess: SuccessResult<Any>?

    var completion: ((Result<Any>?) -> Unit)?

    // 关闭承载当前界面的 Activity
    fun finishNoNull(){
        // Works for Activity and Fragment implementers alike; for any other type, both casts give
        // null and nothing happens.
        val activity = this as? Activity
        activity?.finish()

        val fragment = this as? Fragment
        fragment?.activity?.finish()
    }
}
