/*
 * Holds the current user as one shared instance, backed by the default shared preferences. setData
 * writes each map entry to prefs and, by reflection, into the field with the same name. The
 * userId, telPhone, studentId and payType getters read prefs while their field is still empty or
 * ZKPayType.无, so stored values are returned even before setData runs.
 */
package com.mivitro.zkpage

import com.mivitro.connected.impl.zk.miniProgramEnabled
import com.mivitro.logassitant.DebugLog
import com.mivitro.logassitant.UserLogInfo

class User private constructor(): UserLogInfo {
    companion object {
        internal val shared = User()
    }

    internal var userId: String = ""
        get() {
            if (field.isNotEmpty()) return field
            // Yields an empty string when application is null or the key is missing.
            return application?.getPrefs()?.getString("userId", "") ?: ""
        }
    internal var telPhone: String = ""
        get() {
            if (field.isNotEmpty()) return field
            return application?.getPrefs()?.getString("telPhone", "") ?: ""
        }
    internal var studentId: String = ""
        get() {
            if (field.isNotEmpty()) return field
            return application?.getPrefs()?.getString("studentId", "") ?: ""
        }
    internal var Serial: Long = 0
    internal var sign: String = ""
    internal var balance: Float = 0f
    internal var payType: ZKPayType = ZKPayType.无
        get() {
            if (field == ZKPayType.无) {
                // A missing key defaults to 1, and a raw value with no matching enum falls back to
                // ZKPayType.钱包.
                val x = application?.getPrefs()?.getInt("payType", 1) ?: 1
                return ZKPayType.fromRawValue(x) ?: ZKPayType.钱包
            }
            return field
        }
    internal var isMPPick: Boolean = false

    // Stores every entry in the prefs (except "sign") and in the field of the same name
    internal fun setData(data: Map<String, Any?>) {
        val prefs = application?.getPrefs()
        val editor = prefs?.edit()
        data.keys.forEach {
            try {
                val value = data[it]
                // sign is kept out of prefs but is still written to its field below.
                if (it != "sign") {
                    when (value) {
                        is Int -> editor?.putInt(it, value)
                        else -> editor?.putString(it, value.toString())
                    }
                }

                // An Int payType is converted to the enum first, because the field holds a
                // ZKPayType and not an Int.
                if (it == "payType" && value is Int) {
                    val prop = User::class.java.getDeclaredField(it)
                    prop.isAccessible = true
                    prop.set(this, ZKPayType.fromRawValue(value) ?: ZKPayType.钱包)
                } else {
                    // getDeclaredField throws for a key with no matching field, and set throws on
                    // a type mismatch; the catch logs either one and moves on to the next key.
                    val prop = User::class.java.getDeclaredField(it)
                    prop.isAccessible = true
                    prop.set(this, value)
                }
            } catch (e: Exception) {
                DebugLog.logDebug("e=$e")
            }
        }
        // Every prefs change is staged first and then written in a single apply.
        editor?.apply()
        DebugLog.setUser(this)
        // Runs after the loop, so it picks up an isMPPick value from this call's data.
        miniProgramEnabled = this.isMPPick
    }

    override fun getPhone(): String = this.telPhone

    override fun getServerTime(): Long = this.Serial
}
