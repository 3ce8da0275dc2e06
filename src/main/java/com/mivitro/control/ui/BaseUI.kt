/*
 * Adapts an AppCompatActivity to the UIViewController interface, mapping onStart, onResume,
 * onPause and onStop to viewWillAppear, viewDidAppear, viewWillDisappear and viewDidDisappear.
 * onCreate ends with viewDidLoad and onDestroy with deinit. The activity serves its intent extras
 * as arguments and itself as activity, and hands permission results to an optional callback;
 * navigation and perform members forward to the interface defaults.
 */
package com.mivitro.control.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.fragment.app.FragmentActivity
import com.mivitro.control.ui.utils.UIAlertController
import com.mivitro.control.ui.views.UINavigationBar

open class BaseUI : AppCompatActivity(), UIViewController {

	/**
	 * Read lazily on first access and then cached, so a later setIntent does not change args or
	 * arguments.
	 */
	val args by lazy { intent.extras }

	//region support nav logic
	override val uis: List<UIViewController>?
		get() = super.uis

	override val rootUis: List<UIViewController>
		get() = super.rootUis

	override val selectedNavUI: NavigationStack?
		get() = super.selectedNavUI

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

	override fun pushBrowserUI(onBuild: ((Intent) -> Unit)?) {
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

	override fun present(controller: UIAlertController) {
		super.present(controller)
	}

	override fun perform(command: String, vararg args: Any): Any? {
		// Spreads the varargs again so the interface receives the same argument list rather than
		// one array.
		return super.perform(command, *args)
	}
	//endregion

	//region dismiss logic
	override fun dismiss(async: Boolean, completion: (() -> Unit)?) {
		super.dismiss(async, completion)
	}
	//endregion

	override fun onStart() {
		super.onStart()
		// willAppear comes at onStart and didAppear at onResume, so an activity started but never
		// resumed gets only the first call.
		viewWillAppear(animated = true)
	}

	override fun onStop() {
		super.onStop()
		// Paired with onPause: a pause without a stop, as when the activity is partly covered,
		// sends viewWillDisappear but not viewDidDisappear.
		viewDidDisappear(animated = true)
	}

	override fun onResume() {
		super.onResume()
		viewDidAppear(animated = true)
	}

	override fun onPause() {
		super.onPause()
		viewWillDisappear(animated = true)
	}

	override fun onViewCreated(view: View, savedInstanceState : Bundle?) {
		super.onViewCreated(view, savedInstanceState)
	}

	//region class logic
	override fun onCreate(savedInstanceState: Bundle?) {
		super<AppCompatActivity>.onCreate(savedInstanceState)
		// WebUI activities skip the interface's onCreate; viewDidLoad still runs for every
		// subclass.
		if (this !is WebUI)
			super<UIViewController>.onCreate(savedInstanceState)
		viewDidLoad()
	}

	override fun onDestroy() {
		super<AppCompatActivity>.onDestroy()
		super<UIViewController>.onDestroy()
		deinit()
		// Cleared after deinit so the destroyed activity no longer holds the listener.
		requestPermissionsResultCallback = null
	}

	/**
	 * Finishes through the superclass finish directly.
	 */
	override fun superFinish() = super.finish()

	override val isUiVisible: Boolean
		get() = super.isUiVisible

	override fun updateStatusBarStyle() = super.updateStatusBarStyle()

	override val preferredStatusBarStyle: UIStatusBarStyle
		get() = super.preferredStatusBarStyle

	override val isNavBarHidden: Boolean
		get() = super.isNavBarHidden

	override val navBar: UINavigationBar?
		get() = super.navBar

	override val navController: UINavigationController?
		get() = super.navController

	override fun viewDidLoad() = super.viewDidLoad()

	override fun deinit() = super.deinit()

	override fun viewWillAppear(animated: Boolean) = super.viewWillAppear(animated)

	override fun viewDidAppear(animated: Boolean) = super.viewDidAppear(animated)

	override fun viewWillDisappear(animated: Boolean) = super.viewWillDisappear(animated)

	override fun viewDidDisappear(animated: Boolean) = super.viewDidDisappear(animated)
	//endregion

	var requestPermissionsResultCallback: ActivityCompat.OnRequestPermissionsResultCallback? =
		null

	/**
	 * Lets interface code that reads arguments get the launching intent's extras, as a fragment
	 * would get its own arguments.
	 */
	override val arguments: Bundle?
		get() = args

	/**
	 * An activity is its own host, so this returns itself.
	 */
	override val activity: FragmentActivity?
		get() = this

	override fun onRequestPermissionsResult(
		requestCode: Int,
		permissions: Array<out String>,
		grantResults: IntArray
	) {
		// Superclass handling runs first, then the single registered callback if any; with no
		// callback the result reaches only the superclass.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults)
		requestPermissionsResultCallback?.onRequestPermissionsResult(
			requestCode,
			permissions,
			grantResults
		)
	}
}
