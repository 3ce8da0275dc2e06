/*
 * Turns a card bind or unbind action into a POST to the card service and passes the server's
 * outcome on. For bind, the QR text in the input is decoded by IOTCommonJS, and its random value
 * and payload are sent along with the user id. Unbind sends only the user id. Any other action, or
 * a bind QR that is absent or cannot be decoded, ends with a Failure before progress is shown or a
 * request goes out.
 */
package com.mivitro.connected.impl.zk.IOT_NB_4G.Command

import com.mivitro.connected.Command.Command
import com.mivitro.connected.Command.CommandDependencies
import com.mivitro.connected.Entities.Action
import com.mivitro.connected.Entities.CardAlter
import com.mivitro.connected.Entities.Failure
import com.mivitro.connected.Entities.Result
import com.mivitro.connected.Entities.SuccessResult
import com.mivitro.connected.impl.zk.IOT_NB_4G.IOTCommonJS

internal class CardAlterReqCommand(dependencies: CommandDependencies) : Command(dependencies) {
    override fun execute(action: Action, input: SuccessResult<Any>?, completion: (Result<Any>?) -> Unit) {
        val (api, param) = when {
            action == Action.card(CardAlter.bind) -> {
                // 绑定, 解析卡片信息
                val qrcode = input?.dataString
                val res = qrcode?.let { IOTCommonJS.decodeQrcode(it) }
                // Both null cases give the same message, so a missing input and an undecodable
                // code look alike to the caller.
                if (qrcode == null || res == null) return completion(Failure("非绑卡二维码"))
                "SysUserCardService" to mapOf(
                    "studentId" to userId,
                    "machineidRandom" to res.randomValue,
                    "machineidData" to res.payload
                )
            }
            action == Action.card(CardAlter.unbind) -> {
                "UnbundlingCard" to mapOf(
                    "userId" to userId
                )
            }
            else -> return completion(Failure("与卡片无关的操作"))
        }
        // 前置通过了
        dependencies.setProgress("${action.name}中...")
        // The path is "card/" plus the chosen service name, e.g. "card/UnbundlingCard" for unbind.
        dependencies.makeNetworking().post("card/$api", param) {
            when (it) {
                is Failure -> completion(Failure(it.title, it.desc))
                is SuccessResult -> completion(SuccessResult(it.value))
            }
        }
    }
}
