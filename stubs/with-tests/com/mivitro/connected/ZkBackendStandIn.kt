package com.mivitro.connected

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONObject
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import kotlin.math.ceil

/**
 * Stand-in for the ZK backend on loopback (127.0.0.1, the port given or a free one), answering
 * from the state it keeps: the signed-in user ("api/user": the request's Data is RSA-encrypted
 * with the server's key, which this stand-in does not hold, so it answers for the user signed in
 * on this phone, without a signature it could not make), users' balances (in cents) and
 * withholds ("api/wallet"), access tokens for requests signed with a known app's secret, the
 * devices it knows by QR code, the open sessions and the NB valves it commands; the web pages
 * at "/", files under "/files/". Answers take the form ZkConfig sets up:
 * {"status": true|false, "data": {...}, "errormsg": "..."}.
 */
class ZkBackendStandIn(private val centsPerMinute: Int = 50, port: Int = 0) {
    var signedIn: Map<String, Any>? = null
    val balances = mutableMapOf<String, Int>()
    val withholds = mutableMapOf<String, List<Double>>()
    val qrDevices = mutableMapOf<String, Map<String, Any>>()
    val sessions = mutableMapOf<String, String>()
    val nbValves = mutableMapOf<String, Boolean>()
    val files = mutableMapOf<String, ByteArray>()
    val appSecrets = mutableMapOf<String, String>()
    val tokens = mutableListOf<String>()
    /** Each request: its route, its form and query parameters, and its headers with the body. */
    val calls = mutableListOf<Triple<String, Map<String, String>, Map<String, String>>>()
    private val switches = mutableMapOf<String, String>()
    private val openedAt = mutableMapOf<String, String>()
    private val programSessions = mutableSetOf<String>()

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)

    val url get() = "http://127.0.0.1:${server.address.port}"

    fun start(): ZkBackendStandIn {
        server.createContext("/") { exchange -> answer(exchange) }
        server.start()
        return this
    }

    fun stop() = server.stop(0)

    /**
     * Takes its state from a seed: "users" (each with userId, a balance in cents, its withholds in
     * yuan and the data the user check answers: studentId (the userId if missing), telPhone,
     * payType (1 if missing), isMPPick, ...; the first is the one signed in on this phone),
     * "devices" (QR code → device info) and "sessions" (serial → student).
     */
    fun seed(seed: JSONObject): ZkBackendStandIn {
        val users = seed.optJSONArray("users")
        for (i in 0 until (users?.length() ?: 0)) {
            val user = users!!.getJSONObject(i)
            val id = user.getString("userId")
            balances[id] = user.optInt("balance")
            withholds[id] = user.optJSONArray("withhold")?.let { w -> (0 until w.length()).map { w.getDouble(it) } } ?: listOf(0.0)
            if (i == 0) signedIn = mapOf("studentId" to id, "payType" to 1) +
                (user.keys().asSequence() - setOf("balance", "withhold")).associateWith { user.get(it) }
        }
        seed.optJSONObject("devices")?.let { devices ->
            for (code in devices.keys()) qrDevices[code] = devices.getJSONObject(code).let { d -> d.keys().asSequence().associateWith { d.get(it) } }
        }
        seed.optJSONObject("sessions")?.let { s -> for (sn in s.keys()) sessions[sn] = s.getString(sn) }
        return this
    }

    /**
     * The authorization a device takes to open (5A) or that confirms a close (5B), per serial.
     */
    fun authorization(open: Boolean, sn: String) = (if (open) "5A" else "5B") + sn

    /**
     * What an NB/4G device takes over Bluetooth to open: systemdata (7A+serial) and systemtime.
     */
    fun iotAuthorization(sn: String) = openedAt[sn]?.let { "7A$sn$it" }

    private fun answer(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        val params = form(exchange.requestURI.rawQuery) + form(body)
        val route = path.substringAfter("/api/")
        val headers = exchange.requestHeaders.mapValues { it.value.first() } + ("body" to body)
        synchronized(calls) { calls.add(Triple(route, params, headers)) }
        val reply = if (!path.startsWith("/api/")) null else when (route) {
            "user" -> signedIn?.let { ok(it + ("sign" to "")) } ?: fail("用户不存在")
            "wallet" -> balances[params["UserId"]]?.let {
                ok(mapOf("balance" to it / 100.0, "withhold" to (withholds[params["UserId"]] ?: listOf(0.0))))
            } ?: fail("用户不存在")
            "oauth/getaccesstoken" -> token(params)
            "echo" -> ok(mapOf("echo" to body))
            "ble/ReqAuthWx" -> authorize(params)
            "GetMachineInfo" -> qrDevices[params["qrCode"]]?.let { ok(it) } ?: fail("设备不存在")
            "nb/GatherParseUseData" -> gather(params)
            "nb/openingValve", "nb/closingValve" -> switchValve(route == "nb/openingValve", params)
            "nb/GetValveState" -> switches[params["id"]]?.let { ok(mapOf("machineid" to it, "open" to (nbValves[it] == true))) }
                ?: fail("没有该操作")
            "GetOpeningId" -> ok(mapOf("sign" to "", "systemtime" to SimpleDateFormat("yyMMddHHmmss").format(Date()),
                "openingid" to "%08X".format(calls.size)))
            "usewater/Add" -> charge(params)
            else -> null
        }
        val (code, bytes) = when {
            reply != null -> 200 to reply.toString().toByteArray()
            path.startsWith("/files/") -> files[path.removePrefix("/files/")]?.let { 200 to it } ?: (404 to ByteArray(0))
            path.startsWith("/api/") -> 404 to ByteArray(0)
            else -> 200 to "<html><body>ZK pages</body></html>".toByteArray()
        }
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    /** A token for a request signed as the SDK signs it: md5 of timestamp, nonce, the app's secret and its id. */
    private fun token(params: Map<String, String>): JSONObject {
        val appId = params["appid"] ?: return fail("缺少appid")
        val secret = appSecrets[appId] ?: return fail("应用不存在")
        val expected = MessageDigest.getInstance("MD5")
            .digest("${params["timestamp"]}${params["nonce"]}$secret$appId".toByteArray())
            .joinToString("") { "%02x".format(it) }
        if (params["signature"] != expected) return fail("签名错误")
        val token = "T" + (tokens.size + 1)
        tokens.add(token)
        return ok(mapOf("accessToken" to token, "expiresIn" to 7200))
    }

    private fun authorize(params: Map<String, String>): JSONObject {
        val student = params["StudentId"] ?: return fail("缺少用户")
        val sn = params["MachineId"] ?: return fail("缺少设备")
        val balance = balances[student] ?: return fail("用户不存在")
        // A wash program's number takes CallType's place for the open and the close alike: this
        // student's session on the device makes it a close, none an open. Program 1 is told from
        // a close by the trade number, which only an open carries.
        val held = sessions[sn] == student
        val closing = when (params["CallType"]) {
            "0" -> false
            "1" -> held || "TradeNo" !in params
            else -> held
        }
        return if (closing) {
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

    /**
     * An NB/4G device's record read over Bluetooth: opening (CallType 0) starts a session at a
     * system time; a record of that session (its system time and the cents used, the last four
     * digits of Machinedata) settles it. Under a wash program the open sends the program's number
     * and the collect 0: a session opened under a program takes this student's 0 as its collect,
     * and no session of this student's makes the call an open (program 1 one with a trade number).
     */
    private fun gather(params: Map<String, String>): JSONObject {
        val student = params["StudentId"] ?: return fail("缺少用户")
        val sn = params["MachineId"] ?: return fail("缺少设备")
        val balance = balances[student] ?: return fail("用户不存在")
        val reply = mutableMapOf<String, Any>("studentid" to student, "appkey" to "", "openingid" to student.padStart(8, '0'),
            "posmoney" to 0, "postime" to "")
        val call = params["CallType"]
        val held = sessions[sn] == student
        val opening = when (call) {
            "0" -> !held || sn !in programSessions
            "1" -> !held && "TradeNo" in params
            else -> !held
        }
        if (opening) {
            if (balance <= 0) return fail("余额不足")
            if (sessions[sn] != null && sessions[sn] != student) return fail("设备正在使用")
            sessions[sn] = student
            if (call == "0") programSessions.remove(sn) else programSessions.add(sn)
            val time = SimpleDateFormat("yyMMddHHmmss").format(Date())
            openedAt[sn] = time
            return ok(reply + mapOf("systemdata" to "7A$sn", "systemtime" to time))
        }
        if (sessions[sn] == student && params["PosSystemtime"] == openedAt[sn]) {
            val money = minOf(balance, params["Machinedata"].orEmpty().takeLast(4).toIntOrNull(16) ?: 0)
            balances[student] = balance - money
            sessions.remove(sn)
            programSessions.remove(sn)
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
