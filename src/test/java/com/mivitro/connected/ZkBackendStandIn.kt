package com.mivitro.connected

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONObject
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Date
import kotlin.math.ceil

/**
 * Stand-in for the ZK backend on loopback: it keeps users' balances (in cents), the devices it
 * knows by QR code and the open sessions, and answers the routes the SDK's flows and the pages'
 * wallet call (under "api/").
 * Answers take the form ZkConfig sets up: {"status": true|false, "data": {...}, "errormsg": "..."}.
 */
class ZkBackendStandIn(private val centsPerMinute: Int = 50) {
    val balances = mutableMapOf<String, Int>()
    val qrDevices = mutableMapOf<String, Map<String, Any>>()
    val sessions = mutableMapOf<String, String>()
    val calls = mutableListOf<Pair<String, Map<String, String>>>()

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    val url get() = "http://127.0.0.1:${server.address.port}"

    fun start(): ZkBackendStandIn {
        server.createContext("/") { exchange -> answer(exchange) }
        server.start()
        return this
    }

    fun stop() = server.stop(0)

    /**
     * The authorization a device takes to open (5A) or that confirms a close (5B), per serial.
     */
    fun authorization(open: Boolean, sn: String) = (if (open) "5A" else "5B") + sn

    private fun answer(exchange: HttpExchange) {
        val params = form(exchange.requestURI.rawQuery) + form(exchange.requestBody.readBytes().toString(Charsets.UTF_8))
        val route = exchange.requestURI.path.substringAfter("/api/")
        synchronized(calls) { calls.add(route to params) }
        val reply = when (route) {
            "ble/ReqAuthWx" -> authorize(params)
            "GetMachineInfo" -> qrDevices[params["qrCode"]]?.let { ok(it) } ?: fail("设备不存在")
            "wallet" -> balances[params["UserId"]]?.let { ok(mapOf("balance" to it / 100.0, "withhold" to listOf(0.0))) }
                ?: fail("用户不存在")
            else -> null
        }
        val body = (reply?.toString() ?: "").toByteArray()
        exchange.sendResponseHeaders(if (reply == null) 404 else 200, body.size.toLong())
        exchange.responseBody.use { it.write(body) }
    }

    private fun authorize(params: Map<String, String>): JSONObject {
        val student = params["StudentId"] ?: return fail("缺少用户")
        val sn = params["MachineId"] ?: return fail("缺少设备")
        val balance = balances[student] ?: return fail("用户不存在")
        return if (params["CallType"] == "1") {
            if (sessions[sn] != student) return fail("没有使用记录")
            sessions.remove(sn)
            val minutes = params["UseTime"]?.toDoubleOrNull() ?: 0.0
            val money = minOf(balance, ceil(minutes * centsPerMinute).toInt())
            balances[student] = balance - money
            ok(mapOf("studentid" to student, "systemdata" to authorization(false, sn), "money" to money,
                "time" to SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())))
        } else {
            if (balance <= 0) return fail("余额不足")
            if (sessions[sn] != null && sessions[sn] != student) return fail("设备正在使用")
            sessions[sn] = student
            ok(mapOf("studentid" to student, "systemdata" to authorization(true, sn), "money" to 0, "time" to ""))
        }
    }

    private fun ok(data: Map<String, Any>) = JSONObject().put("status", true).put("data", JSONObject(data))

    private fun fail(message: String) = JSONObject().put("status", false).put("errormsg", message)

    private fun form(text: String?): Map<String, String> =
        text.orEmpty().split("&").filter { it.contains("=") }.associate {
            URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("="), "UTF-8")
        }
}
