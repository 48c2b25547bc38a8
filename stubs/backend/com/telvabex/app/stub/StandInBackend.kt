/*
 * Stand-in for the shop's backend, which can't be had here: a small HTTP server on 127.0.0.1 that
 * serves every endpoint ApiClient calls, from in-memory state loaded from stubs/backend/seed.json.
 * Writes change that state and are read back; reset and seed refresh restore it. Answers are
 * computed from the request and the state. The start command and the tests run it in their JVM.
 */
package com.telvabex.app.stub

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.LocalDate
import java.time.OffsetDateTime
import java.time.ZoneOffset
import java.time.temporal.ChronoUnit
import java.util.concurrent.Executors
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull

/** Orders a customer needs before their weekly patterns are shown. */
private const val MIN_PATTERN_ORDERS = 4

object StandInBackend {
    private val seedFile = File(System.getProperty("standin.seed") ?: "stubs/backend/seed.json")
    private lateinit var server: HttpServer
    private val lock = Any()
    private var state = State(loadSeed())

    /** The root URL, e.g. http://127.0.0.1:41234 (no trailing slash). */
    lateinit var url: String
        private set

    /** Starts the server once per JVM on a free port; later calls return the same URL. */
    @Synchronized
    fun start(): String {
        if (!::server.isInitialized) {
            server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
            server.createContext("/") { ex -> handle(ex) }
            server.executor = Executors.newCachedThreadPool { r -> Thread(r, "stand-in").apply { isDaemon = true } }
            server.start()
            url = "http://127.0.0.1:${server.address.port}"
        }
        return url
    }

    /** Back to the seeded state, as POST /api/admin/reset does. */
    fun reset() = synchronized(lock) { state = State(loadSeed()) }

    /** Reads (or changes) the state under the server's lock, for tests that check what a call left. */
    fun <T> inspect(block: (State) -> T): T = synchronized(lock) { block(state) }

    private fun loadSeed(): JsonObject = resolveTokens(Json.parseToJsonElement(seedFile.readText())).jsonObject

    // ── HTTP plumbing ──────────────────────────────────────────────────────

    private class Reply(val code: Int, val body: ByteArray, val type: String)

    private class Call(val method: String, val path: List<String>, val query: Map<String, String>, val body: ByteArray, val type: String) {
        val json: JsonObject by lazy {
            val s = body.decodeToString().trim()
            if (s.isEmpty()) JsonObject(emptyMap()) else Json.parseToJsonElement(s).jsonObject
        }
    }

    private fun handle(ex: HttpExchange) {
        val reply = try {
            val raw = ex.requestURI.rawPath.trim('/').split('/').filter { it.isNotEmpty() }
            val call = Call(
                ex.requestMethod,
                raw.map { URLDecoder.decode(it, "UTF-8") },
                (ex.requestURI.rawQuery ?: "").split('&').filter { '=' in it }.associate {
                    val (k, v) = it.split('=', limit = 2)
                    URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
                },
                ex.requestBody.readBytes(),
                ex.requestHeaders.getFirst("Content-Type").orEmpty(),
            )
            synchronized(lock) { route(call) }
        } catch (e: Exception) {
            Reply(400, """{"error":${JsonPrimitive(e.toString())}}""".toByteArray(), "application/json")
        }
        // The voice page calls the signed URL from the app's asset origin.
        ex.responseHeaders.add("Access-Control-Allow-Origin", "*")
        ex.responseHeaders.add("Access-Control-Allow-Headers", "Content-Type")
        ex.responseHeaders.add("Content-Type", reply.type)
        ex.sendResponseHeaders(reply.code, if (reply.body.isEmpty()) -1 else reply.body.size.toLong())
        ex.responseBody.use { it.write(reply.body) }
    }

    private fun ok(e: JsonElement) = Reply(200, Json.encodeToString(JsonElement.serializer(), e).toByteArray(), "application/json")
    private fun text(s: String) = Reply(200, s.toByteArray(), "text/plain")
    private fun missing(what: String) = Reply(404, """{"error":"no such $what"}""".toByteArray(), "application/json")

    private fun route(c: Call): Reply {
        val p = c.path
        val s = state
        if (p.firstOrNull() == "media" && p.size == 2) {
            val m = s.media[p[1]] ?: return missing("media")
            return Reply(200, m.second, m.first)
        }
        if (c.method == "OPTIONS") return Reply(204, ByteArray(0), "text/plain")
        if (p.firstOrNull() == "voice" && p.size == 2) return ok(s.voiceTurn(c.method == "GET", c.body, c.type))
        if (p.firstOrNull() != "api" || p.size < 2) return missing("route")
        val get = c.method == "GET"
        val r = p.drop(1)
        return when {
            get && r == listOf("conversations") -> ok(obj("conversations" to JsonArray(s.conversationList())))
            get && r.size == 3 && r[0] == "conversation" && r[2] == "messages" -> ok(obj("messages" to JsonArray(s.messagesOf(r[1], c.query["after"]))))
            get && r.size == 3 && r[0] == "conversation" && r[2] == "baskets" ->
                ok(obj("baskets" to JsonArray(s.baskets.filter { it.str("phone_number") == r[1] })))
            get && r == listOf("search") -> ok(obj("messages" to JsonArray(s.search(c.query["q"].orEmpty()))))
            r == listOf("send") -> ok(s.send(c.json.str("phone"), c.json.str("text"), c.json.str("reply_to_wa_id")))
            r == listOf("send-media") -> ok(s.sendMedia(multipart(c)))
            r == listOf("transcribe") -> ok(obj("text" to s.transcribe(c.body, c.type)))
            r == listOf("register-device") -> { s.devices += c.json.str("token"); ok(obj("ok" to true)) }
            get && r == listOf("teams") -> ok(s.teams)
            r == listOf("teams", "active") -> ok(s.setActiveTeam(c.json.str("slug")))
            r.firstOrNull() == "calls" -> calls(c, r.drop(1))
            r.firstOrNull() == "customer" && r.size >= 2 -> customer(c, r[1], r.drop(2))
            r.firstOrNull() == "orders" -> orders(c, r.drop(1))
            r.firstOrNull() == "agent" -> agent(c, r.drop(1))
            r.firstOrNull() == "voice" && r.getOrNull(1) == "session" -> ok(s.voiceSession())
            r.firstOrNull() == "shop" -> shop(c, r.drop(1))
            r.firstOrNull() == "ecom" -> ecom(c, r.drop(1))
            r.firstOrNull() == "admin" -> admin(c, r.drop(1))
            else -> missing("route")
        }
    }

    private fun calls(c: Call, r: List<String>): Reply {
        val s = state
        return when {
            c.method == "GET" && r == listOf("active") -> ok(obj("calls" to JsonArray(s.calls.filter { it.bool("active") })))
            r == listOf("start") -> ok(obj("call_sid" to s.startCall(c.json.str("to"))))
            r.size == 1 && c.method == "GET" -> s.calls.firstOrNull { it.str("id") == r[0] }?.let(::ok) ?: missing("call")
            r.size == 2 && r[1] == "takeover" -> s.updateCall(r[0]) { it.with("operator_state" to "takeover") }
                ?.let { ok(obj("ok" to true, "operator_state" to it.str("operator_state"))) } ?: missing("call")
            r.size == 2 && r[1] == "end" -> s.updateCall(r[0]) { it.with("active" to false, "ended_at" to now()) }
                ?.let { ok(obj("ok" to true)) } ?: missing("call")
            else -> missing("route")
        }
    }

    private fun customer(c: Call, phone: String, r: List<String>): Reply {
        val s = state
        val get = c.method == "GET"
        return when {
            get && r.isEmpty() -> ok(s.customerSettings(phone))
            get && r == listOf("profile") -> ok(s.profile(phone, c.query["refresh"] == "1"))
            get && r == listOf("orders") -> ok(s.customerOrders(phone))
            get && r == listOf("patterns") -> s.patterns(phone)?.let(::ok) ?: missing("customer")
            get && r == listOf("dossier") -> ok(s.dossiers[phone] ?: obj("facts" to JsonArray(emptyList())))
            r == listOf("autopilot") -> {
                s.profiles[phone] = s.profile(phone, false).with("autopilot" to c.json.bool("autopilot"))
                ok(obj("ok" to true, "autopilot" to c.json.bool("autopilot")))
            }
            r == listOf("voice") -> {
                val next = s.customerSettings(phone).with("elevenlabs_autoreply_enabled" to c.json.bool("enabled"))
                s.customers[phone] = next
                ok(obj("configured" to next.bool("voice_configured"), "elevenlabs_autoreply_enabled" to next.bool("elevenlabs_autoreply_enabled")))
            }
            r == listOf("windows") -> {
                val windows = c.json["windows"] ?: JsonArray(emptyList())
                s.customers[phone] = s.customerSettings(phone).with("auto_windows" to windows)
                ok(obj("ok" to true, "windows" to windows))
            }
            r == listOf("erp-code") -> {
                val code = c.json["erp_client_code"] ?: JsonNull
                s.dossiers[phone] = (s.dossiers[phone] ?: obj("facts" to JsonArray(emptyList()))).with("erp_client_code" to code)
                ok(obj("erp_client_code" to code))
            }
            else -> missing("route")
        }
    }

    private fun orders(c: Call, r: List<String>): Reply {
        val s = state
        return when {
            c.method == "GET" && r.isEmpty() ->
                ok(obj("orders" to JsonArray(s.orders.filter { o -> c.query["status"]?.let { o.str("status") == it } ?: true })))
            c.method == "GET" && r.size == 1 -> s.orders.firstOrNull { it.str("id") == r[0] }?.let(::ok) ?: missing("order")
            r.size == 2 && r[1] == "status" -> s.updateOrder(r[0]) { it.with("status" to c.json.str("status")) }?.let(::ok) ?: missing("order")
            r.size == 2 && r[1] == "lines" -> s.updateOrder(r[0]) { it.with("lines" to (c.json["lines"] ?: JsonArray(emptyList()))) }?.let(::ok) ?: missing("order")
            else -> missing("route")
        }
    }

    private fun agent(c: Call, r: List<String>): Reply {
        val s = state
        val get = c.method == "GET"
        return when {
            r == listOf("orders", "settings") -> {
                if (!get) s.settings = JsonObject(s.settings + c.json)
                ok(s.settings)
            }
            r == listOf("orders", "dispatch-now") -> ok(s.dispatchNow())
            get && r == listOf("reports") -> ok(obj("alerts" to JsonArray(s.reports)))
            r.size == 3 && r[0] == "reports" && r[2] == "resolve" -> {
                val before = s.reports.size
                s.reports.removeAll { it.str("id") == r[1] }
                ok(obj("ok" to (s.reports.size < before)))
            }
            get && r == listOf("billing") -> ok(s.billing())
            r == listOf("chat") -> ok(s.agentChat(c.json))
            r == listOf("action") -> ok(s.agentAction(c.json))
            r == listOf("build-widget") -> ok(obj("html" to s.buildWidget(c.json.str("spec"))))
            r == listOf("storefront", "wizard-state") -> {
                if (!get) s.wizard = JsonObject(s.wizard + c.json)
                ok(s.wizard)
            }
            r.size == 3 && r[0] == "recommendation" -> {
                val status = if (r[2] == "accept") "accepted" else "dismissed"
                val i = s.recommendations.indexOfFirst { it.str("id") == r[1] }
                if (i < 0) missing("recommendation") else {
                    s.recommendations[i] = s.recommendations[i].with("status" to status)
                    ok(obj("ok" to true, "status" to status))
                }
            }
            r.size == 2 && r[1] == "tasks" && get -> ok(obj("tasks" to JsonArray(s.tasks.filter { it.str("agent_id") == r[0] })))
            r.size == 2 && r[1] == "tasks" -> s.updateTask(r[0], c.json.str("task_key")) { t ->
                t.with(*listOfNotNull(c.json["enabled"]?.let { "enabled" to it }, c.json["cadence"]?.let { "cadence" to it }).toTypedArray())
            }?.let(::ok) ?: missing("task")
            r.size == 4 && r[1] == "task" && r[3] == "run" -> s.updateTask(r[0], r[2]) { t ->
                t.with("last_run_at" to now(), "last_result" to obj("status" to s.runTask(r[2])))
            }?.let { ok(it["last_result"]!!) } ?: missing("task")
            r.size == 2 && r[1] == "recommendations" ->
                ok(obj("recommendations" to JsonArray(s.recommendations.filter { it.str("status") == (c.query["status"] ?: "open") })))
            r.size == 2 && r[1] == "metrics" -> ok(s.metrics())
            else -> missing("route")
        }
    }

    private fun shop(c: Call, r: List<String>): Reply {
        val s = state
        return when {
            r.size == 3 && r[0] == "basket" && r[2] == "accept" -> {
                val i = s.baskets.indexOfFirst { it.str("id") == r[1] }
                if (i < 0) return missing("basket")
                val current = s.baskets[i]
                val expected = c.json["expected_version"]?.jsonPrimitive?.intOrNull
                if (expected != null && expected != current.int("version")) {
                    Reply(409, Json.encodeToString(JsonElement.serializer(), obj("basket" to current)).toByteArray(), "application/json")
                } else {
                    s.baskets[i] = current.with("status" to "accepted", "version" to current.int("version") + 1)
                    ok(s.baskets[i])
                }
            }
            r == listOf("connect", "onboard") -> { s.flags["connect"] = true; ok(obj("url" to "$url/connect/onboard")) }
            r == listOf("connect", "status") -> ok(obj("connected" to (s.flags["connect"] ?: false)))
            else -> missing("route")
        }
    }

    private fun ecom(c: Call, r: List<String>): Reply {
        val s = state
        return when {
            r == listOf("catalogue") -> ok(obj("skus" to JsonArray(s.skus.filter { it.bool("in_assortment", true) })))
            r == listOf("products") -> ok(obj("products" to JsonArray(s.skus.filter { it.bool("live_on_ecom") })))
            r.size == 2 && r[0] == "products" -> {
                val i = s.skus.indexOfFirst { it.str("id") == r[1] }
                if (i < 0) missing("product") else { s.skus[i] = JsonObject(s.skus[i] + c.json); ok(s.skus[i]) }
            }
            r == listOf("orders") -> ok(obj("orders" to JsonArray(s.orders.filter { o ->
                o.bool("from_storefront") && (c.query["status"]?.let { o.str("status") == it } ?: true)
            })))
            else -> missing("route")
        }
    }

    private fun admin(c: Call, r: List<String>): Reply {
        val get = c.method == "GET"
        return when (r) {
            listOf("reset") -> { reset(); text("reset: seeded state restored") }
            listOf("seed", "refresh") -> { reset(); text("seed reloaded from ${seedFile.name}") }
            listOf("demo-seed") -> { if (!get) state.flags["demo_seed"] = c.json.bool("enabled"); ok(obj("enabled" to state.flags["demo_seed"])) }
            listOf("location-seed") -> { if (!get) state.flags["location_seed"] = c.json.bool("enabled"); ok(obj("enabled" to state.flags["location_seed"])) }
            else -> missing("route")
        }
    }

    private fun multipart(c: Call): Map<String, Pair<String, ByteArray>> {
        val boundary = "--" + c.type.substringAfter("boundary=").trim('"')
        val raw = String(c.body, Charsets.ISO_8859_1)
        return raw.split(boundary).drop(1).filter { !it.startsWith("--") }.associate { part ->
            val head = part.substringBefore("\r\n\r\n")
            val data = part.substringAfter("\r\n\r\n").removeSuffix("\r\n")
            val name = Regex("name=\"([^\"]*)\"").find(head)!!.groupValues[1]
            val type = Regex("Content-Type: *(\\S+)", RegexOption.IGNORE_CASE).find(head)?.groupValues?.get(1) ?: "text/plain"
            name to (type to data.toByteArray(Charsets.ISO_8859_1))
        }
    }

    // ── State ──────────────────────────────────────────────────────────────

    /** The backend's data: lists and maps of JSON objects, as the seed lays them out. */
    class State(seed: JsonObject) {
        val conversations = seed.objects("conversations")
        val messages = seed.objects("messages")
        val orders = seed.objects("orders")
        val baskets = seed.objects("baskets")
        val calls = seed.objects("calls")
        val profiles = seed.byPhone("profiles")
        val customers = seed.byPhone("customers")
        val dossiers = seed.byPhone("dossiers")
        var teams = seed["teams"]!!.jsonObject
        val tasks = seed.objects("tasks")
        val recommendations = seed.objects("recommendations")
        val reports = seed.objects("reports")
        val skus = seed.objects("skus")
        var settings = seed["settings"]!!.jsonObject
        val billing = seed["billing"]!!.jsonObject
        var wizard = seed["wizard"]?.jsonObject ?: JsonObject(emptyMap())
        val flags = seed["flags"]!!.jsonObject.mapValues { it.value.jsonPrimitive.booleanOrNull ?: false }.toMutableMap()
        val media = seed["media"]!!.jsonObject.mapValues { (_, v) ->
            val m = v.jsonObject
            m.str("type") to File(seedFileDir(), m.str("file")).readBytes()
        }.toMutableMap()
        val devices = mutableListOf<String>()
        private var seq = 100

        private fun next(prefix: String) = "$prefix-${++seq}"

        private fun absolute(m: JsonObject): JsonObject =
            m.with("media_urls" to JsonArray(m.list("media_urls").map { JsonPrimitive(it.jsonPrimitive.content.replace("{base}", url)) }))

        fun conversationList(): List<JsonObject> = conversations.map { c ->
            val last = messages.lastOrNull { it.str("phone_number") == c.str("phone_number") }
            if (last == null) c else c.with(
                "last_text" to (last["message_text"]?.jsonPrimitive?.contentOrNull ?: last["transcript"]?.jsonPrimitive?.contentOrNull ?: ""),
                "last_at" to last.str("created_at"), "last_role" to last.str("role"), "last_type" to last.str("message_type"),
            )
        }.sortedByDescending { it.str("last_at") }

        fun messagesOf(phone: String, after: String?): List<JsonObject> {
            val all = messages.filter { it.str("phone_number") == phone }
            val from = after?.let { a -> all.indexOfFirst { it.str("id") == a } + 1 } ?: 0
            return all.drop(from).map(::absolute)
        }

        fun search(q: String): List<JsonObject> {
            if (q.isBlank()) return emptyList()
            return messages.filter { m ->
                listOf("message_text", "transcript").any { m[it]?.jsonPrimitive?.contentOrNull?.contains(q, ignoreCase = true) == true }
            }.map { m ->
                val phone = m.str("phone_number")
                obj(
                    "conversationId" to phone,
                    "contactName" to (conversations.firstOrNull { it.str("phone_number") == phone }?.str("name") ?: phone),
                    "messageId" to m.str("id"),
                    "text" to (m["message_text"]?.jsonPrimitive?.contentOrNull ?: m.str("transcript")),
                )
            }
        }

        private fun append(phone: String, fields: Map<String, JsonElement>): JsonObject {
            val m = JsonObject(mapOf("id" to JsonPrimitive(next("msg")), "phone_number" to JsonPrimitive(phone),
                "role" to JsonPrimitive("assistant"), "created_at" to JsonPrimitive(now())) + fields)
            messages += m
            if (conversations.none { it.str("phone_number") == phone }) conversations += obj("phone_number" to phone, "name" to phone)
            return m
        }

        /** Appends our reply; a quoted WhatsApp id carries the quoted message's text along. */
        fun send(phone: String, text: String, replyTo: String): JsonObject {
            require(phone.isNotBlank() && text.isNotBlank()) { "phone and text are required" }
            val quoted = messages.firstOrNull { replyTo.isNotBlank() && it.str("wa_message_id") == replyTo }
            val m = append(phone, mapOf("message_text" to JsonPrimitive(text), "message_type" to JsonPrimitive("text"),
                "wa_message_id" to JsonPrimitive("wa-" + next("out"))) +
                (quoted?.let { mapOf("reply_to_wa_id" to JsonPrimitive(replyTo), "reply_to_text" to (it["message_text"] ?: it["transcript"] ?: JsonNull)) } ?: emptyMap()))
            return obj("ok" to true, "sid" to m.str("id"))
        }

        fun sendMedia(parts: Map<String, Pair<String, ByteArray>>): JsonObject {
            val phone = parts["phone"]!!.second.decodeToString()
            val kind = parts["kind"]?.second?.decodeToString() ?: "document"
            val caption = parts["caption"]?.second?.decodeToString().orEmpty()
            val (type, bytes) = parts["file"] ?: error("file part is required")
            val id = next("media")
            media[id] = type to bytes
            val m = append(phone, mapOf(
                "message_type" to JsonPrimitive(kind),
                "message_text" to (if (caption.isBlank()) JsonNull else JsonPrimitive(caption)),
                "media_urls" to JsonArray(listOf(JsonPrimitive("{base}/media/$id"))),
                "media_types" to JsonArray(listOf(JsonPrimitive(type))),
            ))
            return obj("ok" to true, "sid" to m.str("id"))
        }

        /** A recording the backend already holds gives its transcript; anything else is described. */
        fun transcribe(bytes: ByteArray, type: String): String {
            val known = media.entries.firstOrNull { it.value.second.contentEquals(bytes) }?.key
            val m = known?.let { id -> messages.firstOrNull { msg -> msg.list("media_urls").any { it.jsonPrimitive.content.endsWith("/$id") } } }
            return m?.get("transcript")?.jsonPrimitive?.contentOrNull ?: "Unrecognised ${type.ifBlank { "audio" }} (${bytes.size} bytes)"
        }

        fun setActiveTeam(slug: String): JsonObject {
            val known = teams.list("teams").any { it.jsonObject.str("slug") == slug }
            if (known) teams = teams.with("active" to slug)
            return obj("ok" to known, "active" to teams.str("active"))
        }

        fun startCall(to: String): String {
            val id = next("call")
            calls += obj("id" to id, "phone_number" to to, "active" to true, "mode" to "eleven", "operator_state" to "agent",
                "spectatable" to true, "started_at" to now(), "lines" to JsonArray(emptyList()),
                "subtitle" to "Calling ${conversations.firstOrNull { it.str("phone_number") == to }?.str("name") ?: to}",
                "location" to (profiles[to]?.get("location") ?: obj()))
            return id
        }

        fun updateCall(id: String, change: (JsonObject) -> JsonObject): JsonObject? {
            val i = calls.indexOfFirst { it.str("id") == id }
            if (i < 0) return null
            calls[i] = change(calls[i]); return calls[i]
        }

        fun updateOrder(id: String, change: (JsonObject) -> JsonObject): JsonObject? {
            val i = orders.indexOfFirst { it.str("id") == id }
            if (i < 0) return null
            orders[i] = change(orders[i]).with("updated_at" to now()); return orders[i]
        }

        fun updateTask(agent: String, key: String, change: (JsonObject) -> JsonObject): JsonObject? {
            val i = tasks.indexOfFirst { it.str("agent_id") == agent && it.str("task_key") == key }
            if (i < 0) return null
            tasks[i] = change(tasks[i]); return tasks[i]
        }

        fun customerSettings(phone: String) = customers[phone] ?: obj("phone_number" to phone)

        /** The stored profile; refresh recounts its stats from the customer's orders. */
        fun profile(phone: String, refresh: Boolean): JsonObject {
            val p = profiles[phone] ?: obj("phone_number" to phone)
            if (!refresh) return p
            val mine = orders.filter { it.str("phone_number") == phone }
            val value = mine.sumOf { o -> o.list("lines").sumOf { l -> l.jsonObject.num("qty") * l.jsonObject.num("price") } }
            val stats = (p["stats"]?.jsonObject ?: obj()).with("order_count" to mine.size, "lifetime_value" to value)
            return p.with("stats" to stats, "updated_at" to now()).also { profiles[phone] = it }
        }

        /** Upcoming: not yet sent and due today or later (or undated); the rest are past. */
        fun customerOrders(phone: String): JsonObject {
            val today = LocalDate.now().toString()
            val (upcoming, past) = orders.filter { it.str("phone_number") == phone }.partition {
                it.str("status") != "sent" && (it.str("delivery_date").ifBlank { today } >= today)
            }
            return obj("upcoming" to JsonArray(upcoming), "past" to JsonArray(past))
        }

        /**
         * Weekly patterns from the customer's orders (failed and rejected ones aside): a card per
         * weekday they ordered on, whose typical order is each item in at least half of that day's
         * orders, at its median quantity. Fewer than [MIN_PATTERN_ORDERS] orders is too little
         * history. Null for a phone with neither a conversation nor an order.
         */
        fun patterns(phone: String): JsonObject? {
            val mine = orders.filter { it.str("phone_number") == phone && it.str("status") !in setOf("failed", "rejected") }
            val name = conversations.firstOrNull { it.str("phone_number") == phone }?.str("name")
                ?: mine.firstOrNull()?.str("customer_name") ?: return null
            val placed = mine.map { OffsetDateTime.parse(it.str("created_at")) }
            val observed = placed.minOrNull()?.let { ChronoUnit.DAYS.between(it.toLocalDate(), LocalDate.now(ZoneOffset.UTC)) + 1 } ?: 0
            val cards = mine.zip(placed).groupBy { it.second.dayOfWeek.value - 1 }.toSortedMap().map { (weekday, day) ->
                val lines = day.flatMap { (o, _) -> o.list("lines").map { it.jsonObject } }.groupBy { it.str("item") }
                    .filter { (_, ls) -> ls.size * 2 >= day.size }
                    .map { (item, ls) -> obj("name" to item, "qty" to ls.map { it.num("qty") }.sorted()[ls.size / 2], "unit" to ls[0].str("unit")) }
                obj("weekday" to weekday, "order_count" to day.size, "typical_order" to JsonArray(lines))
            }
            return obj("name" to name, "insufficient" to (mine.size < MIN_PATTERN_ORDERS), "day_cards" to JsonArray(cards),
                "basis_orders" to mine.size, "days_observed" to observed)
        }

        /** Mails the approved, not yet dispatched orders to the recipient, and marks them dispatched. */
        fun dispatchNow(): JsonObject {
            val email = settings.str("recipient_email")
            if (email.isBlank()) return obj("ok" to false, "count" to 0, "error" to "No recipient email set")
            val due = orders.withIndex().filter { it.value.str("status") == "approved" && it.value.str("dispatched_at").isBlank() }
            due.forEach { (i, o) -> orders[i] = o.with("dispatched_at" to now()) }
            val id = next("dispatch")
            return obj("ok" to true, "count" to due.size, "id" to id,
                if (due.isEmpty()) "error" to "Nothing waiting in the queue" else "note" to "${due.size} order(s) mailed to $email")
        }

        fun billing(): JsonObject {
            val gmv = orders.filter { it.str("status") == "sent" }
                .sumOf { o -> o.list("lines").sumOf { l -> l.jsonObject.num("qty") * l.jsonObject.num("price") } }
            val gmvCents = Math.round(gmv * 100)
            val commission = gmvCents * 3 / 1000
            return billing.with("period_gmv_cents" to gmvCents, "period_commission_cents" to commission,
                "next_charge_cents" to (commission - billing.int("credit_cents")).coerceAtLeast(0))
        }

        fun metrics(): JsonObject {
            val count = { st: String -> orders.count { it.str("status") == st } }
            return obj(
                "hero_label" to "Awaiting your review", "hero_value" to "${count("needs_review")}",
                "hero_sub" to "of ${orders.size} orders on the books",
                "ops" to JsonArray(listOf(
                    obj("label" to "Approved", "value" to "${count("approved")}", "sub" to "ready to dispatch"),
                    obj("label" to "Sent", "value" to "${count("sent")}", "sub" to "in your ERP"),
                    obj("label" to "Open ideas", "value" to "${recommendations.count { it.str("status") == "open" }}", "sub" to "recommendations"),
                )),
            )
        }

        /** Task runs look at the orders: each known task reports what it found. */
        fun runTask(key: String): String = when (key) {
            "orders.autoaccept_patterns" -> "ok: ${orders.count { it.str("status") == "approved" }} approved orders read"
            "delivery.consolidation" -> "ok: ${orders.map { it.str("delivery_date") }.filter { it.isNotBlank() }.distinct().size} delivery days"
            "ecom.asap_patterns" -> "ok: ${recommendations.count { it.str("kind") == "asap" && it.str("status") == "open" }} ASAP " +
                "patterns open over ${orders.count { it.bool("from_storefront") }} shop orders"
            "ecom.standardize_customizations" -> skus.flatMap { it.list("customizations") }.let { cs ->
                "ok: ${cs.size} customizations on ${skus.count { it.list("customizations").isNotEmpty() }} products, " +
                    "${cs.map { it.jsonObject.str("key") }.distinct().size} distinct"
            }
            else -> "ok"
        }

        /** Replies from the last user message and the shop's state, with chips for what it can do. */
        fun agentChat(req: JsonObject): JsonObject {
            val last = req.list("messages").map { it.jsonObject }.lastOrNull { it.str("role") == "user" }?.str("content").orEmpty()
            val l = last.lowercase()
            val review = orders.count { it.str("status") == "needs_review" }
            val chips = mutableListOf<JsonObject>()
            val reply = when {
                last.isBlank() -> "Tell me what you'd like me to do."
                "excel" in l || "mail" in l || "@" in l -> {
                    val email = Regex("[\\w.+-]+@[\\w.-]+").find(last)?.value
                    if (email != null) chips += obj("label" to "Send the Excel to $email", "kind" to "set_excel", "detail" to email)
                    "I'll mail your approved orders as an Excel" + (email?.let { " to $it." } ?: ". Which address should I use?")
                }
                "tone" in l || "formal" in l || "warm" in l || "brief" in l || "playful" in l -> {
                    val vibe = listOf("formal", "brief", "playful", "warm").firstOrNull { it in l } ?: "warm"
                    chips += obj("label" to "Use the $vibe tone", "kind" to "set_config", "detail" to "vibe=$vibe")
                    "Understood — I can answer your customers in a $vibe tone."
                }
                "screen" in l || "widget" in l || "build" in l -> {
                    chips += obj("label" to "Build it", "kind" to "build_screen", "detail" to last)
                    "I can build that screen for you: \"$last\"."
                }
                "product" in l || "inventory" in l || "catalog" in l -> {
                    chips += obj("label" to "Send me the inventory link", "kind" to "inventory_link", "detail" to settings.str("recipient_email"))
                    "You have ${skus.size} products; ${skus.count { it.bool("live_on_ecom") }} are live in the shop."
                }
                "order" in l -> "$review order(s) are waiting for your review, ${orders.count { it.str("status") == "approved" }} approved."
                else -> "Noted: \"$last\". I'll keep it in mind when I handle your orders."
            }
            return obj("reply" to reply, "chips" to JsonArray(chips))
        }

        fun agentAction(req: JsonObject): JsonObject {
            val detail = req.str("detail")
            return when (req.str("kind")) {
                "set_config" -> {
                    val (k, v) = detail.split('=', limit = 2).let { it[0] to it.getOrElse(1) { "" } }
                    settings = settings.with(k to v)
                    obj("ok" to true, "title" to "Setting saved", "value" to "$k: $v")
                }
                "set_excel" -> { settings = settings.with("recipient_email" to detail); obj("ok" to true, "title" to "Excel recipient", "value" to detail) }
                "set_software" -> { settings = settings.with("software" to detail); obj("ok" to true, "title" to "Software", "value" to detail) }
                "inventory_link", "email_onboarding" ->
                    obj("ok" to true, "title" to req.str("label").ifBlank { "Link sent" }, "value" to detail.ifBlank { settings.str("recipient_email") })
                else -> obj("ok" to false, "title" to "Unknown action", "value" to req.str("kind"))
            }
        }

        fun buildWidget(spec: String): String {
            val rows = orders.filter { it.str("status") == "needs_review" }
                .joinToString("") { "<li>${esc(it.str("customer_name"))} · ${it.list("lines").size} lines</li>" }
            return "<div class=\"widget\"><h3>${esc(spec)}</h3><ul>$rows</ul></div>"
        }

        fun voiceSession(): JsonObject = obj("signed_url" to "$url/voice/${next("session")}")

        /** The voice session: a GET opens it with a greeting; each take posted is heard and answered as chat. */
        fun voiceTurn(open: Boolean, take: ByteArray, type: String): JsonObject {
            if (open) return obj("greeting" to "Hi, I'm listening. How do you want your orders set up?")
            val heard = transcribe(take, type)
            val answer = agentChat(obj("messages" to JsonArray(listOf(obj("role" to "user", "content" to heard)))))
            val build = answer.list("chips").map { it.jsonObject }.firstOrNull { it.str("kind") == "build_screen" }
            return obj("user_text" to heard, "reply" to answer.str("reply"), "widget" to (build?.str("detail") ?: JsonNull))
        }
    }

    // ── JSON helpers ───────────────────────────────────────────────────────

    private fun seedFileDir() = seedFile.absoluteFile.parentFile

    private fun JsonObject.objects(key: String) = this[key]!!.jsonArray.map { it.jsonObject }.toMutableList()
    private fun JsonObject.byPhone(key: String) = this[key]!!.jsonObject.mapValues { it.value.jsonObject }.toMutableMap()
    private fun JsonObject.str(key: String) = this[key]?.jsonPrimitive?.contentOrNull.orEmpty()
    private fun JsonObject.bool(key: String, default: Boolean = false) = this[key]?.jsonPrimitive?.booleanOrNull ?: default
    private fun JsonObject.int(key: String) = this[key]?.jsonPrimitive?.intOrNull ?: 0
    private fun JsonObject.num(key: String) = this[key]?.jsonPrimitive?.doubleOrNull ?: 0.0
    private fun JsonObject.list(key: String): List<JsonElement> = (this[key] as? JsonArray).orEmpty()
    private fun JsonObject.with(vararg kv: Pair<String, Any?>) = JsonObject(this + kv.associate { it.first to el(it.second) })

    private fun obj(vararg kv: Pair<String, Any?>) = JsonObject(kv.associate { it.first to el(it.second) })
    private fun el(v: Any?): JsonElement = when (v) {
        null -> JsonNull
        is JsonElement -> v
        is String -> JsonPrimitive(v)
        is Number -> JsonPrimitive(v)
        is Boolean -> JsonPrimitive(v)
        else -> error("not JSON: $v")
    }

    private fun esc(s: String) = s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
    private fun now() = OffsetDateTime.now(ZoneOffset.UTC).truncatedTo(ChronoUnit.SECONDS).toString()

    /** Seed dates are relative: {today+N} is an ISO date, {now-Nm|h|d} an ISO date-time. */
    private fun resolveTokens(e: JsonElement): JsonElement = when (e) {
        is JsonObject -> JsonObject(e.mapValues { resolveTokens(it.value) })
        is JsonArray -> JsonArray(e.map(::resolveTokens))
        is JsonPrimitive -> if (!e.isString) e else Regex("^\\{(today|now)([+-]\\d+)?([mhd]?)}$").find(e.content)?.let { m ->
            val n = m.groupValues[2].ifBlank { "0" }.toLong()
            if (m.groupValues[1] == "today") JsonPrimitive(LocalDate.now().plusDays(n).toString())
            else {
                val unit = when (m.groupValues[3]) { "m" -> ChronoUnit.MINUTES; "h" -> ChronoUnit.HOURS; else -> ChronoUnit.DAYS }
                JsonPrimitive(OffsetDateTime.now(ZoneOffset.UTC).truncatedTo(ChronoUnit.SECONDS).plus(n, unit).toString())
            }
        } ?: e
    }
}
