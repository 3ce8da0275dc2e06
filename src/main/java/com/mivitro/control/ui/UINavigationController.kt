package com.mivitro.control.ui

import android.content.Intent

/**
 * A stack of pages: pushing starts the next page from the top one, popping finishes pages.
 */
interface UINavigationController {
    var viewControllers: MutableList<UIViewController>
    val topViewController: UIViewController
    fun finishAll()
    fun pushViewController(intent: Intent, animated: Boolean)
    fun popToRootViewController(animated: Boolean)
    fun popViewController(animated: Boolean): UIViewController?
}
