/*
 * Shows modal, non-cancelable AlertDialogs whose buttons map to positive, negative and neutral in
 * list order. Each tap reaches the handler as a UIAlertAction whose style tells the first button
 * from the rest. The dependency and extension overloads only choose the context, title, message
 * and buttons, then hand over to the first function.
 */
package com.mivitro.connected.Utils

import android.app.AlertDialog
import android.content.Context
import com.mivitro.connected.CommonDependencies
import com.mivitro.connected.Entities.Failure
import com.mivitro.connected.Entities.Result

/**
 * The first button has the default style, the others cancel; up to three buttons.
 */
fun showAlert(
    activity: Context?,
    title: String,
    message: String,
    actions: List<String>,
    handler: (UIAlertAction) -> Unit
) {
    // Without a context nothing is shown and the handler never runs.
    val context = activity ?: return
    val run = {
        val builder = AlertDialog.Builder(context).setTitle(title).setMessage(message).setCancelable(false)
        actions.forEachIndexed { index, text ->
            val action = UIAlertAction(text, if (index == 0) UIAlertAction.Style.default else UIAlertAction.Style.cancel)
            val listener = { _: android.content.DialogInterface, _: Int -> handler(action) }
            // A fourth or later entry also takes the neutral slot, so only the last of those stays
            // on the dialog.
            when (index) {
                0 -> builder.setPositiveButton(text, listener)
                1 -> builder.setNegativeButton(text, listener)
                else -> builder.setNeutralButton(text, listener)
            }
        }
        builder.show()
    }
    // An Activity builds the dialog on its UI thread; any other context builds it on the calling
    // thread.
    if (context is android.app.Activity) context.runOnUiThread { run() } else run()
}

fun showAlert(
    dependencies: CommonDependencies?,
    title: String,
    message: String,
    buttons: List<String> = listOf("确定", "取消"),
    handler: (UIAlertAction) -> Unit = {}
) {
    showAlert(dependencies?.makeActivity(), title, message, buttons, handler)
}

/**
 * A failure with a retry choice; "重试" runs completion.
 */
fun CommonDependencies?.showAlert(error: Result<Any>?, completion: (() -> Unit)?) {
    val failure = error as? Failure<*>
    // The title falls back to "失败". The message falls back from the failure's desc to the result's
    // dataString, then to an empty text.
    showAlert(this, "${failure?.title ?: "失败"}", "${failure?.desc ?: error?.dataString ?: ""}", listOf("重试", "取消")) {
        // Only the first button, "重试", has the default style, so only it runs completion.
        if (it.style == UIAlertAction.Style.default) completion?.invoke()
    }
}

/**
 * Asks the user to confirm an outcome the app could not check itself.
 */
fun androidx.fragment.app.FragmentActivity?.showResultChoice(
    result: Result<Any>?,
    choices: List<String>,
    handler: (UIAlertAction) -> Unit
) {
    val failure = result as? Failure<*>
    // A non-failure result gives an empty title and message, while the choices are still shown.
    showAlert(this, "${failure?.title ?: ""}", "${failure?.desc ?: ""}", choices, handler)
}

