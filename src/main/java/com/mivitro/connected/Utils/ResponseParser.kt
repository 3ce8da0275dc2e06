/*
 * Turns a raw response value into a Result by trying three checks in order: a Boolean under
 * successKey, then an Int under statusKey where 0 means success, then fallback fields. The key
 * names are shared mutable settings, so callers can adapt parsing to other response layouts before
 * calling. Every failure message gets fallbackInfo, or else the path's last segment, appended in
 * parentheses on a new line.
 */
package com.mivitro.connected.Utils

import com.mivitro.connected.Entities.Failure
import com.mivitro.connected.Entities.NetError
import com.mivitro.connected.Entities.Result
import com.mivitro.connected.Entities.SuccessResult
import com.mivitro.logassitant.logWarn
import com.mivitro.logassitant.mapToJson
import com.mivitro.logassitant.stripQueryFromLastSegment

object ResponseParser {

    @JvmStatic
    var apiPrefix: String = "api/"
    @JvmStatic
    var successKey: String = ""
    @JvmStatic
    var statusKey: String = "Status"
    @JvmStatic
    var dataKey: String = "Data"
    @JvmStatic
    var messageKey: String = "Message"
    @JvmStatic
    var fallbackInfo: String? = null

    @JvmStatic
    fun parseResponse(
        value: Any?, error: Exception?, path: String
    ): Result<Map<String, Any>> {
        // A null or non-map value becomes a network failure; the exception is only logged.
        val data = value as? Map<String, Any> ?: run {
            logWarn("value=$value")
            logWarn("error=$error")
            return Failure(NetError.网络不太顺畅, "请检查您的网络或稍候重试")
        }

        logWarn("请求结果>> ${data}")
        // The payload is the map under dataKey when there is one; otherwise it is the whole
        // response.
        val finalData = (data[dataKey] as? Map<String, Any>) ?: data
        val success = data[successKey] as? Boolean
        // When the success key holds a Boolean, it alone decides, and the status check is skipped.
        if (success != null) {
            if (success) {
                return SuccessResult(finalData)
            }
            val message = (data[messageKey] as? String) ?: "缺少字段$messageKey"
            return Failure(
                NetError.请求失败, message + "\n（" + (fallbackInfo ?: path.stripQueryFromLastSegment())
                        + "）"
            )
        }
        // The status must be an Int: Status 0 succeeds with finalData and Status 3 fails with the
        // message. A missing or non-Int status falls through to the branch below.
        return (data[statusKey] as? Int)?.let { status ->
            if (status == 0) {
                SuccessResult<Map<String, Any>>(finalData)
            } else {
                Failure(
                    NetError.请求失败, ((data[messageKey] as? String) ?: "缺少字段$messageKey") + "\n（" + (fallbackInfo
                        ?: path.stripQueryFromLastSegment()) + "）"
                )
            }
        } ?: run {
            // These fallbacks return the whole response, not the unwrapped payload.
            if (data["Authorization"] != null) {
                return SuccessResult<Map<String, Any>>(data)
            }
            if ((data["Result"] as? Int ?: 0) > 0) {
                return SuccessResult<Map<String, Any>>(data)
            }
            // Message and ExceptionMessage are concatenated; if both are absent, the whole map is
            // shown as JSON instead.
            val corrects = "${data["Message"] ?: ""}${data["ExceptionMessage"] ?: ""}".let {
                if (it.isEmpty()) data.mapToJson()
                else it
            }
            return Failure(
                NetError.数据异常,
                corrects + "\n（" + (fallbackInfo ?: path.stripQueryFromLastSegment()) + "）"
            )
        }
    }
}
