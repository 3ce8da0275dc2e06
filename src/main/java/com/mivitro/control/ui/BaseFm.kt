/*
 * Adapts a Fragment to the UIViewController interface, turning fragment lifecycle and hide/show
 * changes into view-controller callbacks. onCreate runs viewDidLoad before the fragment view
 * exists, so setContentView called there fixes the layout that onCreateView later inflates. Most
 * navigation, open and perform members forward to the interface's defaults.
 */
package com.mivitro.control.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.mivitro.control.ui.utils.UIAlertController
import com.mivitro.control.ui.views.UINavigationBar

open class BaseFm : Fragment(), UIViewController {
	/**
	 * Stays 0 until setContentView stores an id; onCreateView inflates whatever is here, so it
	 * must be set no later than viewDidLoad.
	 */
	var layoutResID: Int = 0

	override fun onCreateView(
		inflater: LayoutInflater, container: ViewGroup?,
		savedInstanceState: Bundle?
	): View? {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(layoutResID, container, false)
	}

	//region class logic
	override fun onCreate(savedInstanceState: Bundle?) {
		// Fragment setup runs first, then the interface's own onCreate, and only then viewDidLoad,
		// which may set layoutResID.
		super<Fragment>.onCreate(savedInstanceState)
		super<UIViewController>.onCreate(savedInstanceState)
		viewDidLoad()
	}

	override fun setContentView(layoutId: Int) {
		layoutResID = layoutId
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super<Fragment>.onViewCreated(view, savedInstanceState)
		// WebUI fragments skip the interface's onViewCreated step; all others run it after the
		// fragment's own.
		if (this !is WebUI)
			super<UIViewController>.onViewCreated(view, savedInstanceState)
	}

	override fun onDestroy() {
		super<Fragment>.onDestroy()
		super<UIViewController>.onDestroy()
		// deinit runs last, after both onDestroy steps have finished.
		deinit()
	}

	override fun finish() {
		// Closes the whole host activity; does nothing when the fragment is detached and activity
		// is null.
		activity?.finish()
	}

	override fun superFinish() = super.superFinish()

	override fun isUiVisible(): Boolean {
		// Reflects only the hidden flag, not whether the fragment is started or resumed.
		return !isHidden
	}

	override fun onHiddenChanged(hidden: Boolean) {
		super.onHiddenChanged(hidden)
		// Appearance callbacks fire only on hide and show here; showing refreshes the status bar
		// style before viewWillAppear and viewDidAppear, and hiding sends the two disappear calls
		// in order.
		if (!hidden) {
			updateStatusBarStyle()
			viewWillAppear(animated = true)
			viewDidAppear(animated = true)
		} else {
			viewWillDisappear(animated = true)
			viewDidDisappear(animated = true)
		}
	}

	override fun getPreferredStatusBarStyle(): UIStatusBarStyle {
		return super.getPreferredStatusBarStyle()
	}

	override fun updateStatusBarStyle() = super.updateStatusBarStyle()

	override fun isNavBarHidden(): Boolean {
		return super.isNavBarHidden()
	}

	override fun getNavBar(): UINavigationBar? {
		return super.getNavBar()
	}

	override fun getNavController(): UINavigationController? {
		return super.getNavController()
	}

	/**
	 * Each forwards to the interface default; the fragment methods above decide when they are
	 * called.
	 */
	override fun viewDidLoad() = super.viewDidLoad()

	override fun deinit() = super.deinit()

	override fun viewWillAppear(animated: Boolean) = super.viewWillAppear(animated)

	override fun viewDidAppear(animated: Boolean) = super.viewDidAppear(animated)

	override fun viewWillDisappear(animated: Boolean) = super.viewWillDisappear(animated)

	override fun viewDidDisappear(animated: Boolean) = super.viewDidDisappear(animated)
	//endregion

	//region support nav logic
	override fun getUis(): MutableList<UIViewController>? {
		return super.getUis()
	}

	override fun getRootUis(): MutableList<UIViewController> {
		return super.getRootUis()
	}

	override fun getSelectedNavUI(): NavigationStack? {
		return super.getSelectedNavUI()
	}

	override fun pop(withAnimation: Boolean) {
		super.pop(withAnimation)
	}

	override fun pop() {
		super.pop()
	}

	override fun popToRoot(withAnimation: Boolean) {
		super.popToRoot(withAnimation)
	}

	override fun popToRoot() {
		super.popToRoot()
	}

	override fun reloadTabs() {
		super.reloadTabs()
	}

	override fun selectTab(index: Int) {
		super.selectTab(index)
	}

	override fun present(controller: UIAlertController) {
		super.present(controller)
	}
	//endregion

	//region perform logic
	override fun newIntent(intentClass: Class<*>?): Intent? {
		return super.newIntent(intentClass)
	}

	override fun canOpen(intent: Intent): Boolean {
		return super.canOpen(intent)
	}

	override fun open(intent: Intent) {
		super.open(intent)
	}

	override fun open(uri: Uri?) {
		super.open(uri)
	}

	override fun openURL(url: String?) {
		super.openURL(url)
	}

	override fun pushBrowserUI(onBuild: ((Intent?) -> Unit)?) {
		super.pushBrowserUI(onBuild)
	}

	override fun push(intent: Intent): Any {
		return super.push(intent)
	}

	override fun push(intent: Intent, onCreated: ((Intent) -> Unit)?): Any {
		return super.push(intent, onCreated)
	}

	override fun openMarket() {
		super.openMarket()
	}

	override fun responds(command: String): Boolean {
		return super.responds(command)
	}

	override fun perform(command: String, vararg args: Any?): Any? {
		return super.perform(command, *args)
	}
	//endregion

	//region dismiss logic
	override fun dismiss(async: Boolean, completion: (() -> Unit)?) {
		super.dismiss(async, completion)
	}
	//endregion

	override fun <T : View?> findViewById(id: Int): T? {
		// Searches only the fragment's own view, returning null before onCreateView or after the
		// view is gone.
		return view?.findViewById(id)
	}
}
