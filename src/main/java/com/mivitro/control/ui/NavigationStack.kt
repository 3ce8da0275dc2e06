/*
 * Keeps an ordered list of view controllers for one navigation flow, with the root first and the
 * top last. Creating a stack registers it in navigationStacks under its hash code and stores that
 * code in the root's arguments. Pushes put the same code into the outgoing intent and start it
 * from the current top's activity. Pops finish controllers and drop them from the list, and
 * finishAll tears down every registered stack.
 */
package com.mivitro.control.ui

import android.content.Intent
import androidx.core.util.valueIterator

class NavigationStack(rootViewController: UIViewController) : UINavigationController {
    override var viewControllers: MutableList<UIViewController> = mutableListOf()
    /**
     * Throws NoSuchElementException once the list is empty.
     */
    override val topViewController get() = viewControllers.last()

    init {
        viewControllers.add(rootViewController)
        navigationStacks.put(hashCode(), this)
        rootViewController.arguments?.putInt(NavigationStack::class.java.simpleName, hashCode())
    }

    /**
     * 弹出最上面页面
     */
    fun popTop(animated: Boolean = true): UIViewController? = popViewController(animated)

    /**
     * 回到第一个页面
     */
    fun popToRoot(animated: Boolean = true) = popToRootViewController(animated)

    /**
     * 直接跳转intent
     */
    fun pushIntent(intent: Intent, animated: Boolean = true) =
        pushViewController(intent, animated)

    /**
     * Acts on every registered stack, not only this one, and leaves the registry empty.
     */
    override fun finishAll() {
        for (stack in navigationStacks.valueIterator()) {
            for (viewController in stack.viewControllers) {
                viewController.finish()
            }
            stack.viewControllers.clear()
        }
        navigationStacks.clear()
    }

    override fun pushViewController(intent: Intent, animated: Boolean) {
        // The launched screen can find its stack in navigationStacks by this code; nothing starts
        // if the list is empty or the top has no activity.
        intent.putExtra(NavigationStack::class.java.simpleName, this.hashCode())
        viewControllers.lastOrNull()?.apply {
            activity?.startActivity(intent)
        }
    }

    override fun popToRootViewController(animated: Boolean) {
        // The root is taken off first so the loop finishes only the controllers above it, then it
        // is put back as the sole entry; an empty list is left unchanged.
        viewControllers.removeFirstOrNull()?.apply {
            viewControllers.forEach {
                it.finish()
            }
            viewControllers.clear()
            viewControllers.add(this)
        }
    }

    override fun popViewController(animated: Boolean): UIViewController? {
        return viewControllers.removeLastOrNull()?.apply {
            this.finish()
        }
    }
}
