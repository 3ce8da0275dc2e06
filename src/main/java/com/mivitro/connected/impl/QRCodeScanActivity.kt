/*
 * Runs a QR scanning screen on top of CaptureActivity and reports the outcome through the
 * completion callback declared by QRCodeScanMaker. onCreate publishes the activity in
 * QRCodeScanMaker.activityRef and passes it to the listener. It then wires back and
 * device-selection controls, and each of these reports a Failure and closes through finishNoNull.
 * A scan reports a SuccessResult holding the text, or a Failure. finishNoNull and onDestroy both
 * clear the shared static references.
 */
package com.mivitro.connected.impl

import android.graphics.Color
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import com.mivitro.connected.Command.CommandDependencies
import com.mivitro.connected.Entities.Failure
import com.mivitro.connected.Entities.MsgError
import com.mivitro.connected.Entities.Result
import com.mivitro.connected.Entities.SuccessResult
import com.mivitro.connected.Presentation.MessageUtils
import com.mivitro.connected.Presentation.QRCodeScanMaker
import com.mivitro.connected.Utils.WeakReferenceDelegate
import com.mivitro.logassitant.R
import com.mivitro.zbar.CaptureActivity
import java.lang.ref.WeakReference

class QRCodeScanActivity : CaptureActivity(), QRCodeScanMaker {

	/**
	 * finishNoNull sets this to false, so onDestroy does not report a second, null outcome after
	 * one was already sent.
	 */
	private var cancelOnDestroy: Boolean = true

	override var completion: ((Result<Any>?) -> Unit)? = null
	override var entrySuccess: SuccessResult<Any>? = null
	override var dependencies: CommandDependencies? = null
	override fun finishNoNull() {
		cancelOnDestroy = false
		finish()
		QRCodeScanMaker.activityRef = null
		QRCodeScanMaker.listener = null
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		val scannerColor = intent.getIntExtra("scannerColor", Color.TRANSPARENT)
		// Theme colours are applied only when the intent carries a scannerColor other than
		// transparent; otherwise CaptureActivity keeps its own colours.
		if (scannerColor != Color.TRANSPARENT) {
			super.applyTextColor(Color.WHITE)
			super.applyThemeColor(scannerColor)
		}

		// The reference is set before the listener runs, so the listener gets an activity that is
		// already reachable through activityRef.
		QRCodeScanMaker.activityRef = WeakReference(this)
		QRCodeScanMaker.listener?.invoke(this)

		// With an action bar, navigation goes through the menu and onOptionsItemSelected; without
		// one, the back view and album button play that role.
		if (supportActionBar != null) {
			actionBar.visibility = View.GONE
			supportActionBar?.setDisplayHomeAsUpEnabled(true)
			supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_action_back_gray)
			supportActionBar?.title = "扫一扫"
		} else {
			val self by WeakReferenceDelegate(this)
			if (MessageUtils.scanTip()?.contains("选择设备") == true) {
				albumButton.setVisibility(View.VISIBLE)
				albumButton.text = "选择设备"
				albumButton.setOnClickListener() {
					self?.completion?.invoke(Failure(MsgError.选择设备))
					self?.finishNoNull()
				}
			}
			backView.setOnClickListener() {
				self?.completion?.invoke(Failure(""))
				self?.finishNoNull()
			}
		}

		textView.text = MessageUtils.scanTip()
	}

	override fun onCreateOptionsMenu(menu: Menu?): Boolean {
		menuInflater.inflate(R.menu.list, menu)
		return super.onCreateOptionsMenu(menu)
	}

	override fun onDestroy() {
		super.onDestroy()

		val needToCancel = MessageUtils.scanTip()?.contains("扫码获取") ?: false
		// The HUD is hidden and null is reported only when the screen was not closed by
		// finishNoNull and the scan tip lacks 扫码获取.
		if (cancelOnDestroy && !needToCancel) {
			dependencies?.makeHideHUD()
			completion?.let { it(null) }
		}
		completion = null
		entrySuccess = null
		dependencies = null
		QRCodeScanMaker.activityRef = null
		QRCodeScanMaker.listener = null
	}

	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		val self by WeakReferenceDelegate(this)
		when (item.itemId) {
			android.R.id.home -> run {
				self?.completion?.invoke(Failure(""))
				self?.finishNoNull()
			}
			R.id.list -> run {
				self?.completion?.invoke(Failure(MsgError.选择设备))
				self?.finishNoNull()
			}
		}

		// Calls super even after handling an item, so the return value always comes from
		// CaptureActivity.
		return super.onOptionsItemSelected(item)
	}

	override fun onScanResult(result: String?) {
		super.onScanResult(result)
		// A null result is reported as a Failure, so completion gets an outcome either way.
		if (result != null) {
			completion?.let { it(SuccessResult(result)) }
		} else {
			completion?.let { it(Failure("扫码失败")) }
		}
	}
}
