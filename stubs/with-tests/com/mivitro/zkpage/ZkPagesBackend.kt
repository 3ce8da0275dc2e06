package com.mivitro.zkpage

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.net.InetSocketAddress
import java.net.URLDecoder

/**
 * The ZK backend's page routes on loopback, answering from the state it keeps: "api/user" (the
 * signed-in user; the request's Data is RSA-encrypted with the server's key, which this stand-in
 * does not hold, so it answers for the user it has signed in), "api/wallet" (a user's balance and
 * withholds), the web pages at "/", and files under "/files/".
 */
class ZkPagesBackend {
    var signedIn: Map<String, Any>? = null
    val balances = mutableMapOf<String, Double>()
    val withholds = mutableMapOf<String, List<Double>>()
    val files = mutableMapOf<String, ByteArray>()
    val appSecrets = mutableMapOf<String, String>()
    val tokens = mutableListOf<String>()
    val calls = mutableListOf<Triple<String, Map<String, String>, Map<String, String>>>()

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    val url get() = "http://127.0.0.1:${server.address.port}"

    fun start(): ZkPagesBackend {
        server.createContext("/") { answer(it) }
        server.start()
        return this
    }

    fun stop() = server.stop(0)

    private fun answer(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        val params = form(exchange.requestURI.rawQuery) + form(body)
        val headers = exchange.requestHeaders.mapValues { it.value.first() }
        synchronized(calls) { calls.add(Triple(path.removePrefix("/api/"), params, headers + ("body" to body))) }
        val (code, reply) = when {
            path == "/api/user" -> 200 to (signedIn?.let { ok(JSONObject(it)) } ?: fail("用户不存在")).toString().toByteArray()
            path == "/api/wallet" -> 200 to wallet(params["UserId"]).toString().toByteArray()
            path == "/api/oauth/getaccesstoken" -> 200 to token(params).toString().toByteArray()
            path.startsWith("/files/") -> files[path.removePrefix("/files/")]?.let { 200 to it } ?: (404 to ByteArray(0))
            path.startsWith("/api/") -> 200 to JSONObject(mapOf("Data" to JSONObject(mapOf("echo" to body)))).toString().toByteArray()
            else -> 200 to "<html><body>ZK pages</body></html>".toByteArray()
        }
        exchange.sendResponseHeaders(code, reply.size.toLong())
        exchange.responseBody.use { it.write(reply) }
    }

    private fun wallet(userId: String?): JSONObject {
        val balance = balances[userId] ?: return fail("用户不存在")
        return ok(JSONObject().put("balance", balance).put("withhold", JSONArray(withholds[userId] ?: listOf(0.0))))
    }

    private fun token(params: Map<String, String>): JSONObject {
        val appId = params["appid"] ?: return fail("缺少appid")
        val secret = appSecrets[appId] ?: return fail("应用不存在")
        val expected = java.security.MessageDigest.getInstance("MD5")
            .digest("${params["timestamp"]}${params["nonce"]}$secret$appId".toByteArray())
            .joinToString("") { "%02x".format(it) }
        if (params["signature"] != expected) return fail("签名错误")
        val token = "T" + (tokens.size + 1)
        tokens.add(token)
        return ok(JSONObject().put("accessToken", token).put("expiresIn", 7200))
    }

    private fun ok(data: JSONObject) = JSONObject().put("status", true).put("data", data)

    private fun fail(message: String) = JSONObject().put("status", false).put("errormsg", message)

    private fun form(text: String?): Map<String, String> =
        text.orEmpty().split("&").filter { it.contains("=") }.associate {
            URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("="), "UTF-8")
        }
}
