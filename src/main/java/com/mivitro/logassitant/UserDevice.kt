/*
 * Gathers device and app identity values, each computed lazily on its first read.
 */
package com.mivitro.logassitant

import android.content.Context
import android.os.Build

class UserDevice(context: Context) {
    val uuid by lazy { "" }
    val model by lazy { Build.MANUFACTURER + " " + Build.MODEL }
    /**
     * Falls back to an empty name if the package lookup throws.
     */
    val appv by lazy { try { context.packageManager.getPackageInfo(context.packageName, 0).versionName } catch (e: Exception) { "" } }
    val osv by lazy { Build.VERSION.RELEASE }
    /**
     * Version code, or 0 when lookup fails.
     */
    val appb by lazy { try { context.packageManager?.getPackageInfo(context.packageName, 0)?.versionCode ?: 0 } catch (e: Exception) { 0 } }
    val appn by lazy { try { context.packageManager?.let { it.getPackageInfo(context.packageName, 0).applicationInfo!!.loadLabel(it).toString() } ?: ""} catch (e: Exception) { "" } }
}
