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
 * wallet call (under "api/"). It commands the NB devices itself: nbValves holds their valves.
 * Answers take the form ZkConfig sets up: {"status": true|false, "data": {...}, "errormsg": "..."}.
 */
class ZkBackendStandIn(private val centsPerMinute: Int = 50) {
    val balances = mutableMapOf<String, Int>()
    val qrDevices = mutableMapOf<String, Map<String, Any>>()
    val sessions = mutableMapOf<String, String>()
    val calls = mutableListOf<Pair<String, Map<String, String>>>()
    val nbValves = mutableMapOf<String, Boolean>()
    private val switches = mutableMapOf<String, String>()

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
            "nb/GatherParseUseData" -> gather(params)
            "nb/openingValve", "nb/closingValve" -> switchValve(route == "nb/openingValve", params)
            "nb/GetValveState" -> switches[params["id"]]?.let { ok(mapOf("machineid" to it, "open" to (nbValves[it] == true))) }
                ?: fail("没有该操作")
            "oauth/getaccesstoken" -> ok(mapOf("accessToken" to "T${calls.size}", "expiresIn" to 7200))
            "GetOpeningId" -> ok(mapOf("sign" to "", "systemtime" to SimpleDateFormat("yyMMddHHmmss").format(Date()),
                "openingid" to "%08X".format(calls.size)))
            "usewater/Add" -> charge(params)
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

    private val openedAt = mutableMapOf<String, String>()

    /**
     * What an NB/4G device takes over Bluetooth to open: systemdata (7A+serial) and systemtime.
     */
    fun iotAuthorization(sn: String) = openedAt[sn]?.let { "7A$sn$it" }

    /**
     * An NB/4G device's record read over Bluetooth: opening (CallType 0) starts a session at a
     * system time; a record of that session (its system time and the cents used, the last four
     * digits of Machinedata) settles it.
     */
    private fun gather(params: Map<String, String>): JSONObject {
        val student = params["StudentId"] ?: return fail("缺少用户")
        val sn = params["MachineId"] ?: return fail("缺少设备")
        val balance = balances[student] ?: return fail("用户不存在")
        val reply = mutableMapOf<String, Any>("studentid" to student, "appkey" to "", "openingid" to student.padStart(8, '0'),
            "posmoney" to 0, "postime" to "")
        if (params["CallType"] == "0") {
            if (balance <= 0) return fail("余额不足")
            if (sessions[sn] != null && sessions[sn] != student) return fail("设备正在使用")
            sessions[sn] = student
            val time = SimpleDateFormat("yyMMddHHmmss").format(Date())
            openedAt[sn] = time
            return ok(reply + mapOf("systemdata" to "7A$sn", "systemtime" to time))
        }
        if (sessions[sn] == student && params["PosSystemtime"] == openedAt[sn]) {
            val money = minOf(balance, params["Machinedata"].orEmpty().takeLast(4).toIntOrNull(16) ?: 0)
            balances[student] = balance - money
            sessions.remove(sn)
            reply["posmoney"] = money
            reply["postime"] = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())
        }
        return ok(reply + mapOf("systemdata" to "7B$sn", "systemtime" to (openedAt[sn] ?: "")))
    }

    /**
     * Switches an NB device's valve for its user and answers with the id the state is polled by.
     */
    private fun switchValve(open: Boolean, params: Map<String, String>): JSONObject {
        val student = params["studentid"] ?: return fail("缺少用户")
        val sn = params["machineid"] ?: return fail("缺少设备")
        if ((balances[student] ?: 0) <= 0 && open) return fail("余额不足")
        if (open) sessions[sn] = student else sessions.remove(sn)
        nbValves[sn] = open
        val id = "R${switches.size + 1}"
        switches[id] = sn
        return ok(mapOf("reid" to id, "appkey" to "", "systemdata" to "", "systemtime" to ""))
    }

    /**
     * A 中控 device's order (UsePrice in yuan) taken from the balance of the student (the app sends the id as hex of the id read as hex).
     * The signature the app checks replies with needs an algorithm the code doesn't name, so "sign"
     * stays empty (as in GetOpeningId).
     */
    private fun charge(params: Map<String, String>): JSONObject {
        val student = params["StudentId"] ?: return fail("缺少用户")
        val balance = balances[student] ?: return fail("用户不存在")
        balances[student] = balance - ((params["UsePrice"]?.toDoubleOrNull() ?: 0.0) * 100).toInt()
        return ok(mapOf("sign" to "", "duplicate" to false))
    }

    private fun ok(data: Map<String, Any>) = JSONObject().put("status", true).put("data", JSONObject(data))

    private fun fail(message: String) = JSONObject().put("status", false).put("errormsg", message)

    private fun form(text: String?): Map<String, String> =
        text.orEmpty().split("&").filter { it.contains("=") }.associate {
            URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("="), "UTF-8")
        }
}
