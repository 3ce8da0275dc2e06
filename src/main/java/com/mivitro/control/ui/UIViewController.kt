/*
 * Gives an Activity-like page default behaviour for iOS-style navigation: setup on creation, nav
 * bar and status bar styling, push and pop through a navigation stack, opening intents and URLs,
 * and calling methods by name through reflection. onCreate runs onViewCreated first, and only for
 * an Activity, then styles the status bar, then calls ActivityInitializer. Each page finds its
 * stack through the navController getter, which reads an index from its arguments and looks it up
 * in the shared navigationStacks. Tab-wide helpers read the root controller from
 * WebUIState.currentController. perform looks first in WebUIState.jsiClasses, then in the page's
 * own class chain, then in WebUIState.webMethods.
 */
package com.mivitro.control.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.core.util.valueIterator
import androidx.fragment.app.FragmentActivity
import com.mivitro.control.ui.utils.UIAlertController
import com.mivitro.control.ui.views.UINavigationBar
import com.mivitro.logassitant.R
import com.mivitro.logassitant.logDebug
import java.lang.reflect.Method
import update.ActivityInitializer
import update.NavBarStyler
import update.StatusBarStyler

interface UIViewController {
    val activity: FragmentActivity?
    fun onCreate(savedInstanceState: Bundle?) {
        // 创建窗口
        if (this is Activity) {
            // An Activity uses its window's decor view as the page view, so the nav bar lookup in
            // onViewCreated searches the whole window.
            onViewCreated(window.decorView, savedInstanceState)
        }
        updateStatusBarStyle()
        ActivityInitializer.initialize(activity)
    }

    fun deinit() {}

    /**
     * 关闭
     */
    fun onDestroy() {
        // Reading navController adds this page to a registered stack if the page is missing from
        // it, so the net effect here is still that the page is not in that stack.
        navController?.viewControllers?.remove(this)
    }

    // 视图
    fun setContentView(@LayoutRes layoutResID: Int)
    fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        NavBarStyler.style(navBar)
        navBar?.visibility = if (isNavBarHidden) View.GONE else View.VISIBLE
        // 只有一页时隐藏返回按钮
        if (navController?.viewControllers?.size == 1) {
            navBar?.ivBack?.visibility = View.GONE
        }
        navBar?.ivBack?.setOnClickListener {
            pop()
        }
    }

    fun <T : View?> findViewById(@IdRes id: Int): T?
    fun updateStatusBarStyle() {
        // Only lightContent picks the light styler; any other value, including default_, uses the
        // default one.
        if (preferredStatusBarStyle == UIStatusBarStyle.lightContent) {
            StatusBarStyler.applyLightContent(activity)
        } else {
            StatusBarStyler.applyDefault(activity)
        }
    }

    val preferredStatusBarStyle: UIStatusBarStyle get() = UIStatusBarStyle.default_

    val isUiVisible: Boolean get() = true
    val isNavBarHidden: Boolean get() = false

    /**
     * Looked up by id on every access; it is null when the layout has no view with that id.
     */
    val navBar: UINavigationBar? get() = findViewById(R.id.nav_bar)

    // 生命周期
    fun viewDidLoad() {}
    fun viewWillAppear(animated: Boolean) {}
    fun viewDidAppear(animated: Boolean) {}
    fun viewWillDisappear(animated: Boolean) {}
    fun viewDidDisappear(animated: Boolean) {}

    // 页面
    val arguments: Bundle?

    // 代理
    val navController: UINavigationController?
        get() {
            // The stack index is stored in the arguments under NavigationStack's simple class
            // name. Missing arguments or a missing key both give 0, so an argument value of 2
            // selects the stack registered at 2.
            val currentIndex = arguments?.getInt(NavigationStack::class.simpleName, 0) ?: 0
            val stack: NavigationStack
            // A key counts as registered when indexOfKey is not negative. In that case the page is
            // appended to the stack if absent, so reading this property can change the stack.
            if (navigationStacks.indexOfKey(currentIndex) >= 0) {
                stack = navigationStacks[currentIndex]
                if (!stack.viewControllers.contains(this)) {
                    stack.viewControllers.add(this)
                }
            } else {
                // When no stack is registered at the index, the page keeps the stack that already
                // holds it, as a page without arguments can't keep its index. Only a page in no
                // stack gets a new NavigationStack holding only itself.
                stack = navigationStacks.valueIterator().asSequence().firstOrNull { it.viewControllers.contains(this) }
                    ?: NavigationStack(this)
            }
            return stack
        }

    val rootUis: List<UIViewController>
        get() {
            val current = WebUIState.currentController
            // A tab bar root gives all its tabs, no root gives an empty list, and any other root
            // gives a one-item list.
            return when (current) {
                is UITabBarController -> current.viewControllers ?: emptyList()
                null -> emptyList()
                else -> listOf(current)
            }
        }

    val selectedNavUI: NavigationStack?
        get() {
            val current = WebUIState.currentController
            // For a tab bar this is the selected tab's stack, otherwise the root's own stack. The
            // cast gives null when the stack is not a NavigationStack.
            return when (current) {
                is UITabBarController -> current.selectedViewController?.navController as? NavigationStack
                else -> current?.navController as? NavigationStack
            }
        }

    val uis: List<UIViewController>? get() = navController?.viewControllers

    // 跳转
    fun newIntent(cls: Class<*>?): Intent? {
        // Returns null instead of an intent when there is no activity or no class.
        val activity = activity ?: return null
        val target = cls ?: return null
        return Intent(activity, target)
    }

    // 事件
    fun dismiss(animated: Boolean, callback: (() -> Unit)? = null) {
        // Finishes every page in this stack through superFinish, then runs the callback right away
        // in the same call.
        navController?.viewControllers?.forEach { ui -> ui.superFinish() }
        callback?.invoke()
    }

    fun present(vc: UIAlertController) = vc.show(this)

    fun pushBrowserUI(callback: ((Intent) -> Unit)? = null) {
        push(Intent(activity, BrowserUI::class.java), callback)
    }

    fun reloadTabs() {
        // The name comes from WebUIState.identity, so it is the same string that perform matches
        // against method names.
        val methodName = WebUIState.identity("reload")
        rootUis.forEach { item ->
            val nav = item.navController
            // When a root has a stack, only the top page of that stack is asked to reload, and
            // return@forEach skips the root's own call.
            if (nav != null) {
                val ui = nav.viewControllers?.lastOrNull()
                // responds returns true by default, so perform is tried. A missing method is
                // logged there and returns null.
                if (ui?.responds(methodName) == true) ui.perform(methodName)
                return@forEach
            }

            if (item.responds(methodName)) item.perform(methodName)
        }
    }

    fun selectTab(index: Int) {
        logDebug("selectTab index=$index")
        val tab = WebUIState.currentController as? UITabBarController ?: return
        // An index at or above tabCount, or the index already selected, leaves the selection
        // unchanged.
        if (index >= tab.tabCount || tab.selectedIndex == index) return
        tab.selectedIndex = index
    }

    fun push(intent: Intent): Any = push(intent, null)

    fun push(intent: Intent, callback: ((Intent) -> Unit)? = null): Any {
        // The callback runs before the push, so it can still change the intent, for example by
        // adding extras.
        callback?.invoke(intent)
        navController?.pushViewController(intent, true)
        return PushResult.create()
    }

    fun responds(to: String): Boolean = true

    /**
     * 关闭
     */
    fun finish()

    fun superFinish() {
        finish()
    }


    // 开始页面
    fun startActivity(intent: Intent?)

    /**
     * 返回上一页
     */
    fun pop() {
        pop(true)
    }

    fun pop(animated: Boolean = true) {
        navController?.popViewController(animated)
    }

    fun popToRoot() {
        popToRoot(true)
    }

    fun popToRoot(animated: Boolean = true) {
        navController?.popToRootViewController(animated)
    }

    // 打开意图

    fun canOpen(intent: Intent): Boolean {
        // With no activity there is no package manager, so the result is false.
        val packageManager = activity?.packageManager ?: return false
        return intent.resolveActivity(packageManager) != null
    }

    fun open(intent: Intent) {
        startActivity(intent)
    }

    fun open(url: Uri?) {
        open(Intent(Intent.ACTION_VIEW, url))
    }

    fun openMarket() {
        // Without an activity no package name is known and nothing is opened.
        val packageName = activity?.packageName ?: return
        val pm = activity?.packageManager
        val marketIntent = Intent(Intent.ACTION_VIEW).apply {
            data = Uri.parse("market://details?id=$packageName")
        }
        when {
            // Uses the market scheme when some app can handle it. Otherwise the same intent is
            // pointed at a web page that takes the package name as a query parameter.
            pm != null && marketIntent.resolveActivity(pm) != null -> startActivity(marketIntent)
            else -> {
                marketIntent.data = Uri.parse("https://a.app.qq.com/o/simple.jsp?pkgname=$packageName")
                startActivity(marketIntent)
            }
        }
    }

    fun openURL(url: String?) {
        // Any exception thrown while parsing or opening is swallowed, so a bad URL does nothing.
        try {
            open(Uri.parse(url))
        } catch (_: Exception) {
        }
    }

    /**
     * 调用方法
     */
    fun perform(methodName: String, vararg args: Any): Any? {
        val paramCount = args.size
        return try {
            var target: Method? = null
            var targetClass: Class<*>? = null

            // 先查找以页面为第一个参数的方法
            loop@ for (cls in WebUIState.jsiClasses) {
                for (method in cls.declaredMethods) {
                    if (matchesMethod(method, methodName, paramCount + 1)) {
                        target = method
                        targetClass = cls
                        break@loop
                    }
                }
            }

            if (target == null) {
                // With no match in the jsi classes, the search falls back to the page's own class
                // chain and WebUIState.webMethods.
                performSuperMethod(methodName, args)
            } else {
                val call = targetClass
                when (paramCount) {
                    // The class object is passed as receiver and this page as the first argument,
                    // ahead of args.
                    0 -> target.invoke(call, this)
                    1 -> target.invoke(call, this, args[0])
                    2 -> target.invoke(call, this, args[0], args[1])
                    3 -> target.invoke(call, this, args[0], args[1], args[2])
                    4 -> target.invoke(call, this, args[0], args[1], args[2], args[3])
                    else -> target.invoke(call, this, *args)
                }
            }
        } catch (e: Exception) {
            // Any failure, including an exception thrown inside the called method, is logged and
            // gives null. A caller cannot tell this apart from a method that returns null.
            e.printStackTrace()
            logDebug("perform $methodName e=${e.localizedMessage}")
            null
        }
    }

    /**
     * 匹配方法
     */
    private fun matchesMethod(method: Method, methodName: String, paramCount: Int): Boolean {
        // Method.parameterCount needs API 26, so older versions count parameterTypes. Only the
        // name and the count are compared, not the types.
        val parameterCount = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            method.parameterCount
        } else {
            method.parameterTypes.size
        }
        return method.name == methodName && parameterCount == paramCount
    }

    private fun performSuperMethod(methodName: String, args: Array<out Any>): Any? {
        val paramCount = args.size
        return try {
            // Searches the declared methods of this class and up to two superclasses, so private
            // methods are found too.
            val superUi = javaClass.superclass
            val superSuperUi = superUi?.superclass
            val methods =
                (javaClass.declaredMethods
                        + (superUi?.declaredMethods ?: emptyArray())
                        + (superSuperUi?.declaredMethods ?: emptyArray()))

            // first throws when WebUIState.webMethods also has no match; the catch below turns
            // that into null.
            val target = methods.firstOrNull { matchesMethod(it, methodName, paramCount) } ?:
            WebUIState.webMethods.first { matchesMethod(it, methodName, paramCount) }

            when (paramCount) {
                0 -> target.invoke(this)
                1 -> target.invoke(this, args[0])
                2 -> target.invoke(this, args[0], args[1])
                3 -> target.invoke(this, args[0], args[1], args[2])
                4 -> target.invoke(this, args[0], args[1], args[2], args[3])
                else -> target.invoke(this, *args)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            logDebug("performOrigin $methodName e=${e.localizedMessage}")
            null
        }
    }
}
