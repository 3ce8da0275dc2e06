package com.mivitro.control.ui

/**
 * A page holding tab pages, one of them selected.
 */
interface UITabBarController : UIViewController {
    val viewControllers: List<UIViewController>?
    val selectedViewController: UIViewController?
    val tabCount: Int
    var selectedIndex: Int
    fun viewController(index: Int): UIViewController?
}
