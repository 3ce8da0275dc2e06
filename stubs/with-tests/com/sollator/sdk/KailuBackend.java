/*
 * Answers the app's backend calls over HTTP from in-memory maps filled by seed and the add
 * methods, through one synchronized handler so requests never interleave. The handler merges query
 * and POST form fields, logs the path in calls, answers a 502 page once per entry in
 * errorPageOnce, and turns runtime exceptions from answer into errorCode 500. Except
 * user/login/phone, which stores a fresh random loginCode on the user, every path needs a user
 * holding the sent loginCode, else code 8. Orders, kept under timeIds, move through running,
 * bluetooth, closed and finished; starts by serial and closes also reach the mqtt callback 200 ms
 * later.
 */
package com.sollator.sdk;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the Kailu backend (a server that commands the devices; not rebuilt): an HTTP server on loopback
 * answering the endpoints the SDK calls from the state it keeps — merchants, users with their balances (thousandths
 * of a yuan) and groups, devices by MAC, the prepaid amount and modes, orders and their consumption. A device it starts
 * runs until it is closed; the consumption is the begun minutes run times the rate per minute, at least one minute,
 * on the app's clock (the system uptime). Its answers carry the group of the order's user as the account type.
 */
public class KailuBackend {
    public final List<String> merchants = new ArrayList<>();
    public final Map<String, JsonObject> usersByPhone = new LinkedHashMap<>();
    public final Map<String, JsonObject> devicesByMac = new LinkedHashMap<>();
    public final Map<Integer, JsonArray> modesBySmallType = new HashMap<>();
    public final Map<String, JsonObject> orders = new LinkedHashMap<>();
    public final List<String> calls = new ArrayList<>();
    /** Paths answered once with a gateway's error page instead of JSON. */
    public final List<String> errorPageOnce = new ArrayList<>();
    public String perMoneyYuan = "2.00";
    /** Key of the device clear codes (AES), as the app's secret set through SDKUtils.setAppSecret. */
    public String appSecret;
    /** Where the backend publishes the device results (topic, JSON), as it does to its MQTT broker; none by default. */
    public java.util.function.BiConsumer<String, String> mqtt = (topic, json) -> { };
    public int ratePerMinute = 500;
    private final HttpServer server;
    private int nextOrder = 1;
    /** The device's results reach the broker a moment after the answer that commanded the device. */
    private final java.util.concurrent.ScheduledExecutorService devices = java.util.concurrent.Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "kailu-devices");
        thread.setDaemon(true);
        return thread;
    });

    public KailuBackend() throws IOException {
        this(0);
    }

    /** The backend on 127.0.0.1:port (0: a free port). */
    public KailuBackend(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/kailu/", this::handle);
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/kailu/";
    }

    public void stop() {
        server.stop(0);
        devices.shutdownNow();
    }

    private void publish(String topic, String json) {
        devices.schedule(() -> mqtt.accept(topic, json), 200, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /**
     * Seeds the state from JSON: merchants; users (phone, account, project, balance, group); devices (mac, id, kind:
     * 4 shower, 5 water, 6 washer, 7 blower, project, link: bluetooth, network or haier); modes by small type (type, name,
     * money, seconds); rate (per minute), perMoney (yuan) and secret (the key of the clear codes).
     */
    public void seed(JsonObject seed) {
        // The device's link as its devTypeStatus: 1 Bluetooth, 4 network, 7 a Haier washer (network, its own orders).
        List<String> links = java.util.Arrays.asList("bluetooth", "network", "haier");
        for (com.google.gson.JsonElement m : seed.getAsJsonArray("merchants")) {
            merchants.add(m.getAsString());
        }
        for (com.google.gson.JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            addUser(u.get("phone").getAsString(), u.get("account").getAsInt(), u.get("project").getAsInt(),
                    u.get("balance").getAsInt()).addProperty("GroupID", u.has("group") ? u.get("group").getAsInt() : 2);
        }
        for (com.google.gson.JsonElement e : seed.getAsJsonArray("devices")) {
            JsonObject d = e.getAsJsonObject();
            addDevice(d.get("mac").getAsString().replace(":", "").toUpperCase(), d.get("id").getAsInt(), d.get("kind").getAsInt(),
                    links.indexOf(d.get("link").getAsString()) * 3 + 1, d.get("project").getAsInt());
        }
        if (seed.has("modes")) {
            for (Map.Entry<String, com.google.gson.JsonElement> e : seed.getAsJsonObject("modes").entrySet()) {
                for (com.google.gson.JsonElement m : e.getValue().getAsJsonArray()) {
                    JsonObject mode = m.getAsJsonObject();
                    addMode(Integer.parseInt(e.getKey()), mode.get("type").getAsInt(), mode.get("name").getAsString(),
                            mode.get("money").getAsInt(), mode.get("seconds").getAsInt());
                }
            }
        }
        if (seed.has("rate")) {
            ratePerMinute = seed.get("rate").getAsInt();
        }
        if (seed.has("perMoney")) {
            perMoneyYuan = seed.get("perMoney").getAsString();
        }
        if (seed.has("secret")) {
            appSecret = seed.get("secret").getAsString();
        }
    }

    public JsonObject addUser(String phone, int accountId, int projectId, int money) {
        JsonObject u = new JsonObject();
        u.addProperty("accountId", accountId);
        u.addProperty("projectId", projectId);
        u.addProperty("telPhone", phone);
        u.addProperty("name", "user" + accountId);
        u.addProperty("projectName", "校区" + projectId);
        u.addProperty("accountMoney", money);
        u.addProperty("accountGivenMoney", 0);
        u.addProperty("GroupID", 2);
        usersByPhone.put(phone, u);
        return u;
    }

    public JsonObject addDevice(String mac, int devId, int dsbTypeId, int devTypeStatus, int projectId) {
        JsonObject d = new JsonObject();
        d.addProperty("DevID", devId);
        d.addProperty("DevName", "设备" + devId);
        d.addProperty("DevTypeID", 40 + dsbTypeId);
        d.addProperty("Dsbtypeid", dsbTypeId);
        d.addProperty("LDName", "1号楼");
        d.addProperty("LCName", "2层");
        d.addProperty("FJName", "201");
        d.addProperty("PrjID", projectId);
        d.addProperty("devMac", mac);
        d.addProperty("snCode", "SN" + devId);
        d.addProperty("devTypeStatus", devTypeStatus);
        d.addProperty("isOnline", 1);
        devicesByMac.put(mac, d);
        return d;
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        URI uri = ex.getRequestURI();
        String path = uri.getPath().substring("/kailu/".length());
        Map<String, String> p = parse(uri.getRawQuery());
        if ("POST".equals(ex.getRequestMethod())) {
            try (InputStream in = ex.getRequestBody()) {
                p.putAll(parse(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
            }
        }
        calls.add(path);
        if (errorPageOnce.remove(path)) {
            byte[] page = "<html>502 Bad Gateway</html>".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(502, page.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(page);
            }
            return;
        }
        JsonObject reply;
        try {
            reply = answer(path, p);
        } catch (RuntimeException e) {
            reply = result("500", e.toString(), null);
        }
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "application/json;charset=utf-8");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private JsonObject answer(String path, Map<String, String> p) {
        if (path.equals("user/login/phone")) {
            if (!merchants.contains(p.get("mchId")) || p.get("sign") == null || p.get("timestamp") == null) {
                return result("1", "商户信息错误", null);
            }
            JsonObject user = usersByPhone.get(p.get("telPhone"));
            if (user == null) {
                return result("1", "用户不存在", null);
            }
            user.addProperty("loginCode", UUID.randomUUID().toString());
            return result("0", "ok", user);
        }
        JsonObject user = null;
        for (JsonObject u : usersByPhone.values()) {
            if (u.has("loginCode") && u.get("loginCode").getAsString().equals(p.get("loginCode"))) {
                user = u;
            }
        }
        if (user == null) {
            return result("8", "登录已过期", null);
        }
        switch (path) {
            case "user/info":
                return result("0", "ok", user);
            case "user/project/bind":
                user.addProperty("projectId", Integer.parseInt(p.get("projectId")));
                return result("0", "ok", user);
            case "device/query/byMac": {
                JsonArray list = new JsonArray();
                for (String mac : p.get("macList").split(",")) {
                    JsonObject d = devicesByMac.get(mac.replace(":", "").toUpperCase());
                    if (d != null) {
                        list.add(d);
                    }
                }
                return result("0", "ok", list);
            }
            case "order/perMoney":
                return result("0", "ok", new Gson().toJsonTree(perMoneyYuan));
            case "order/mode":
                return result("0", "ok", modesBySmallType.getOrDefault(Integer.parseInt(p.get("smallTypeId")), new JsonArray()));
            case "order/downRate/snWater":
                return startBySn(user, p);
            case "order/downRate/water": {
                JsonObject device = devicesByMac.get(p.get("deviceMac").toUpperCase());
                int perMoney = Math.round(Float.parseFloat(perMoneyYuan) * 1000);
                if (device == null) {
                    return result("306", "设备不存在", null);
                }
                if (user.get("accountMoney").getAsInt() + user.get("accountGivenMoney").getAsInt() < perMoney) {
                    return result("204", "余额不足", null);
                }
                JsonObject order = newOrder(user, device.get("snCode").getAsString(), p.get("trade_no"), perMoney, "bluetooth");
                order.addProperty("upMoney", 0);
                order.add("typeName", device.get("DevName"));
                JsonObject data = new JsonObject();
                // The device runs until stopped (0 seconds) and charges the rate per minute, at most the prepaid amount.
                data.addProperty("downData", hexOf(java.nio.ByteBuffer.allocate(16).putInt(user.get("accountId").getAsInt())
                        .putInt(perMoney).putInt(0).putInt(ratePerMinute).array()));
                data.add("consumeDate", order.get("consumeDate"));
                data.addProperty("perMoney", perMoneyYuan);
                return result("0", "ok", data);
            }
            case "order/downRate/washer":
            case "order/downRate/dryer": {
                JsonObject device = devicesByMac.get(p.get("deviceMac").toUpperCase());
                JsonObject mode = null;
                for (com.google.gson.JsonElement m : modesBySmallType.getOrDefault(Integer.parseInt(p.get("smallTypeId")), new JsonArray())) {
                    if (m.getAsJsonObject().get("typeId").getAsString().equals(p.get("xfModel"))) {
                        mode = m.getAsJsonObject();
                    }
                }
                if (device == null || mode == null) {
                    return result("306", "设备或模式不存在", null);
                }
                int money = mode.get("money").getAsInt();
                if (user.get("accountMoney").getAsInt() + user.get("accountGivenMoney").getAsInt() < money) {
                    return result("204", "余额不足", null);
                }
                JsonObject order = newOrder(user, device.get("snCode").getAsString(), p.get("trade_no"), money, "bluetooth");
                order.addProperty("upMoney", 0);
                order.add("typeName", mode.get("typeName"));
                JsonObject data = new JsonObject();
                data.addProperty("downData", hexOf(java.nio.ByteBuffer.allocate(12).putInt(user.get("accountId").getAsInt())
                        .putInt(money).putInt(Integer.parseInt(mode.get("times").getAsString())).array()));
                data.add("consumeDate", order.get("consumeDate"));
                data.addProperty("perMoney", String.valueOf(money));
                return result("0", "ok", data);
            }
            case "order/upload/dataSign": {
                // The record is charged once; the device is told to clear it with its time, encrypted for the app.
                int upMoney = Integer.parseInt(p.get("upMoney"));
                user.addProperty("accountMoney", user.get("accountMoney").getAsInt() - upMoney);
                for (JsonObject o : orders.values()) {
                    if (o.get("state").getAsString().equals("bluetooth") && o.get("accountId").getAsInt() == user.get("accountId").getAsInt()) {
                        o.addProperty("state", "finished");
                        o.addProperty("upMoney", upMoney);
                    }
                }
                JsonObject data = new JsonObject();
                data.addProperty("clData", encrypt("a-" + p.get("xfData").substring(0, 12)));
                data.addProperty("fishTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                data.addProperty("orderAccountId", Integer.parseInt(p.get("accountId")));
                data.addProperty("perMoney", Math.round(Float.parseFloat(perMoneyYuan) * 1000));
                data.addProperty("upLeadMoney", 0);
                data.addProperty("upMoney", upMoney);
                return result("0", "ok", data);
            }
            case "order/downRate/snWasherStatus":
                return washerStatus(user, p.get("deviceSncode"));
            case "order/downRate/snWasher":
            case "order/downRate/haierWasher":
                return startWasher(user, p);
            case "order/byMac": {
                JsonObject last = null;
                JsonObject device = devicesByMac.get(p.get("deviceMac").replace(":", "").toUpperCase());
                for (JsonObject o : orders.values()) {
                    if (device != null && o.get("snCode").getAsString().equals(device.get("snCode").getAsString())) {
                        last = o;
                    }
                }
                if (last == null) {
                    return result("1", "无订单", null);
                }
                JsonObject data = new JsonObject();
                data.addProperty("consumeDate", last.get("consumeDate").getAsString());
                data.addProperty("deviceMac", device.get("devMac").getAsString());
                data.add("deviceName", device.get("DevName"));
                data.addProperty("money", last.get("upMoney").getAsString());
                data.addProperty("perMoney", last.get("perMoney").getAsString());
                data.add("typeName", last.get("typeName"));
                return result("0", "ok", data);
            }
            case "order/query/downRateRst": {
                JsonObject order = runningOrder(p.get("deviceSncode"));
                if (order == null) {
                    return result("1", "设备未开启", null);
                }
                JsonObject bean = new JsonObject();
                bean.addProperty("createTime", System.currentTimeMillis() / 1000);
                bean.addProperty("result", 0);
                bean.add("perMoney", order.get("perMoney"));
                bean.add("timeIds", order.get("timeIds"));
                bean.add("accountId", order.get("accountId"));
                bean.add("accountType", order.get("accountType"));
                return result("0", "ok", bean);
            }
            case "order/send/closeOrder": {
                JsonObject order = orders.get(p.get("timeIds"));
                if (order == null) {
                    return result("309", "订单号错误", null);
                }
                if (!order.get("state").getAsString().equals("running")) {
                    return result("308", "设备已关闭", null);
                }
                close(order, user);
                return result("0", "ok", null);
            }
            case "order/query/closeOrder/rst": {
                JsonObject order = orders.get(p.get("timeIds"));
                if (order == null || !order.get("state").getAsString().equals("closed")) {
                    return result("1", "设备未关闭", null);
                }
                JsonObject bean = new JsonObject();
                bean.addProperty("createTime", System.currentTimeMillis() / 1000);
                bean.addProperty("result", 0);
                return result("0", "ok", bean);
            }
            case "order/query/consume/info": {
                JsonObject order = orders.get(p.get("timeIds"));
                if (order == null || !order.get("state").getAsString().equals("closed")) {
                    return result("1", "无消费信息", null);
                }
                JsonObject data = new JsonObject();
                data.addProperty("clData", "");
                data.add("fishTime", order.get("fishTime"));
                data.add("orderAccountId", order.get("accountId"));
                data.add("perMoney", order.get("perMoney"));
                data.add("upLeadMoney", order.get("perMoney"));
                data.add("upMoney", order.get("upMoney"));
                return result("0", "ok", data);
            }
            default:
                return result("404", "未知接口 " + path, null);
        }
    }

    private JsonObject startBySn(JsonObject user, Map<String, String> p) {
        if (p.get("trade_no") == null || p.get("trade_no").isEmpty()) {
            return result("309", "订单号为空", null);
        }
        JsonObject order = runningOrder(p.get("deviceSncode"));
        if (order != null) {
            JsonObject data = new JsonObject();
            data.addProperty("isOwner", order.get("accountId").getAsInt() == user.get("accountId").getAsInt());
            data.add("perMoney", order.get("perMoney"));
            data.add("timeIds", order.get("timeIds"));
            return result("307", "设备已开启", data);
        }
        int perMoney = Math.round(Float.parseFloat(perMoneyYuan) * 1000);
        if (user.get("accountMoney").getAsInt() + user.get("accountGivenMoney").getAsInt() < perMoney) {
            return result("305", "余额不足", null);
        }
        order = newOrder(user, p.get("deviceSncode"), p.get("trade_no"), perMoney, "running");
        order.addProperty("startedAt", android.os.SystemClock.uptimeMillis());
        JsonObject started = new JsonObject();
        started.addProperty("createTime", System.currentTimeMillis() / 1000);
        started.addProperty("result", 0);
        started.addProperty("perMoney", perMoney);
        started.add("timeIds", order.get("timeIds"));
        started.add("accountId", user.get("accountId"));
        started.add("accountType", user.get("GroupID"));
        publish("downRate_" + user.get("telPhone").getAsString(), started.toString());
        JsonObject data = new JsonObject();
        data.addProperty("isOwner", true);
        data.addProperty("perMoney", perMoney);
        data.add("timeIds", order.get("timeIds"));
        return result("0", "ok", data);
    }

    /** A washer or dryer runs for its mode's time, then it is free again. */
    private JsonObject washerStatus(JsonObject user, String snCode) {
        JsonObject order = runningOrder(snCode);
        if (order == null) {
            return result("0", "ok", null);
        }
        JsonObject data = new JsonObject();
        data.addProperty("isOwner", order.get("accountId").getAsInt() == user.get("accountId").getAsInt());
        data.add("modelName", order.get("typeName"));
        data.add("perMoney", order.get("perMoney"));
        data.addProperty("time", (int) ((order.get("endsAt").getAsLong() - android.os.SystemClock.uptimeMillis()) / 1000));
        data.add("timeIds", order.get("timeIds"));
        return result("307", "设备已开启", data);
    }

    /** Starts a washer in the chosen mode; the mode's price is charged at the start. */
    private JsonObject startWasher(JsonObject user, Map<String, String> p) {
        if (p.get("trade_no") == null || p.get("trade_no").isEmpty()) {
            return result("309", "订单号为空", null);
        }
        String snCode = p.get("deviceSncode");
        if (runningOrder(snCode) != null) {
            return washerStatus(user, snCode);
        }
        JsonObject mode = null;
        for (JsonObject d : devicesByMac.values()) {
            if (d.get("snCode").getAsString().equals(snCode)) {
                for (com.google.gson.JsonElement m : modesBySmallType.getOrDefault(d.get("DevTypeID").getAsInt(), new JsonArray())) {
                    if (m.getAsJsonObject().get("typeId").getAsString().equals(p.get("xfModel"))) {
                        mode = m.getAsJsonObject();
                    }
                }
            }
        }
        if (mode == null) {
            return result("306", "模式不存在", null);
        }
        int money = mode.get("money").getAsInt();
        if (user.get("accountMoney").getAsInt() + user.get("accountGivenMoney").getAsInt() < money) {
            return result("305", "余额不足", null);
        }
        user.addProperty("accountMoney", user.get("accountMoney").getAsInt() - money);
        JsonObject order = newOrder(user, snCode, p.get("trade_no"), money, "running");
        order.addProperty("upMoney", money);
        order.add("typeName", mode.get("typeName"));
        order.addProperty("endsAt", android.os.SystemClock.uptimeMillis() + Integer.parseInt(mode.get("times").getAsString()) * 1000L);
        return result("0", "ok", null);
    }

    /** A new order of the user on the device, kept under its number (timeIds). */
    private JsonObject newOrder(JsonObject user, String snCode, String tradeNo, int perMoney, String state) {
        JsonObject order = new JsonObject();
        order.addProperty("timeIds", "T" + nextOrder++);
        order.addProperty("snCode", snCode);
        order.addProperty("tradeNo", tradeNo);
        order.add("accountId", user.get("accountId"));
        order.add("accountType", user.get("GroupID"));
        order.addProperty("perMoney", perMoney);
        order.addProperty("consumeDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        order.addProperty("state", state);
        orders.put(order.get("timeIds").getAsString(), order);
        return order;
    }

    public JsonObject addMode(int smallTypeId, int typeId, String name, int money, int seconds) {
        JsonObject m = new JsonObject();
        m.addProperty("typeId", typeId);
        m.addProperty("smallTypeId", smallTypeId);
        m.addProperty("typeName", name);
        m.addProperty("money", money);
        m.addProperty("times", String.valueOf(seconds));
        m.addProperty("typeValue", String.valueOf(typeId));
        modesBySmallType.computeIfAbsent(smallTypeId, k -> new JsonArray()).add(m);
        return m;
    }

    private JsonObject runningOrder(String snCode) {
        for (JsonObject o : orders.values()) {
            if (o.has("endsAt") && o.get("endsAt").getAsLong() <= android.os.SystemClock.uptimeMillis()) {
                o.addProperty("state", "finished");
            }
            if (o.get("snCode").getAsString().equals(snCode) && o.get("state").getAsString().equals("running")) {
                return o;
            }
        }
        return null;
    }

    private void close(JsonObject order, JsonObject user) {
        long minutes = Math.max(1, (android.os.SystemClock.uptimeMillis() - order.get("startedAt").getAsLong() + 59999) / 60000);
        int upMoney = (int) Math.min(minutes * ratePerMinute, order.get("perMoney").getAsInt());
        order.addProperty("state", "closed");
        order.addProperty("upMoney", upMoney);
        order.addProperty("fishTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        user.addProperty("accountMoney", user.get("accountMoney").getAsInt() - upMoney);
        String phone = user.get("telPhone").getAsString();
        JsonObject closed = new JsonObject();
        closed.addProperty("createTime", System.currentTimeMillis() / 1000);
        closed.addProperty("result", 0);
        publish("shutdownOrder_" + phone, closed.toString());
        JsonObject consume = new JsonObject();
        consume.addProperty("createTime", System.currentTimeMillis() / 1000);
        consume.add("fishTime", order.get("fishTime"));
        consume.add("perMoney", order.get("perMoney"));
        consume.add("upLeadMoney", order.get("perMoney"));
        consume.addProperty("upMoney", upMoney);
        publish("uploadData_" + phone, consume.toString());
    }

    private String encrypt(String plain) {
        try {
            javax.crypto.Cipher c = javax.crypto.Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(javax.crypto.Cipher.ENCRYPT_MODE, new javax.crypto.spec.SecretKeySpec(appSecret.getBytes(StandardCharsets.UTF_8), "AES"));
            return java.util.Base64.getEncoder().encodeToString(c.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hexOf(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    private static JsonObject result(String code, String message, com.google.gson.JsonElement data) {
        JsonObject r = new JsonObject();
        r.addProperty("errorCode", code);
        r.addProperty("message", message);
        if (data != null) {
            r.add("data", data);
        }
        return r;
    }

    private static Map<String, String> parse(String s) {
        Map<String, String> m = new HashMap<>();
        if (s == null || s.isEmpty()) {
            return m;
        }
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8);
            String v = i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8);
            m.put(k, v);
        }
        return m;
    }
}
