/*
 * Creates and shows IProgressHUD instances for an Activity, and showTimedProgress also schedules
 * dismissal through HudManager.
 */
package com.mivitro.connected.impl

import android.app.Activity
import com.mivitro.connected.Utils.HudManager
import com.mivitro.connected.Utils.ProgressHUD

object factory {
		@JvmStatic
		fun createProgressHud(to: Activity): ProgressHUD {
			val task = IProgressHUD(to)
			val hud = task.q(false).D()
			return hud as ProgressHUD
		}

		fun showHud(to: Activity, title: String): ProgressHUD {
			return IProgressHUD(to).show(title)
		}

		@JvmStatic
		fun showTimedProgress(title: String, to: Activity, secondsToDismiss: Double): ProgressHUD? {
			// An empty title shows nothing and returns null.
			if (title.isEmpty()) return null
			val hud = IProgressHUD(to).show(title)
			// Seconds become milliseconds: 1.5 gives 1500, and toLong truncates any fraction below
			// a millisecond.
			HudManager.dismissDelayed(to, hud, (secondsToDismiss * 1000).toLong())
			return hud
		}
	}
