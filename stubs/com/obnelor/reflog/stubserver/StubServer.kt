/*
 * Each request passes through handle, which reads the JSON body, the bearer token and the Device
 * header into a Call, then runs route while holding one shared lock, so handlers and test calls
 * such as setEntitlement or itemsOf never interleave. The routes matched before the else branch
 * need no access token; every later route first resolves the user and token through authenticate.
 * An HttpError becomes its own status with a code and message body, and any other exception
 * becomes a 500 with code server_error. Stored items get a strictly increasing synced_at, which
 * get, poll and /sync/ids compare with the caller's cursor.
 */
package com.obnelor.reflog.stubserver

import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.SecureRandom
import java.util.UUID
import java.util.concurrent.Executors

/**
 * Stands in for the app's own backend (accounts, tokens, devices, orders, entitlement and the
 * synced items of each user), which can't be had here. It runs on the JDK's HTTP server on a
 * loopback port and keeps everything in memory: register creates a user and tokens, sign-in
 * checks the password, /refresh issues a new access token, pushed items are stored per user and
 * come back on get, poll and full sync to the user's other devices, and a wrong password or an
 * expired token gets the {"code", "message"} error body the client reads. The entitlement is set
 * only by a caller holding this object (setEntitlement), never over HTTP, so the app stays unpaid.
 *
 * Run alone: see main() below and the README ("stand-in server").
 */
class StubServer(port: Int = 0, private val accessTokenLifetimeSeconds: Long = 30L * 24 * 3600) {

    private val moshi = Moshi.Builder().build()
    private val mapAdapter = moshi.adapter<Map<String, Any?>>(
            Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java))
    private val random = SecureRandom()

    class Token(val value: String, val userId: String, val deviceId: String, var expiresAt: Long)

    class Device(val id: String, var fcmId: String?, var langCode: String?)

    class Item(var data: MutableMap<String, Any?>, var serverId: Int, var localId: String?,
               var syncedAt: Double, var updatedAt: Double, var deleted: Boolean, var deviceId: String)

    class User(val id: String, val email: String, var password: String?) {
        val devices = LinkedHashMap<String, Device>()
        val orders = ArrayList<Map<String, Any?>>()
        var entitlement: Map<String, Any?>? = null
        val items = HashMap<String, LinkedHashMap<Int, Item>>()
        val referralCode = "R" + id.take(6).uppercase()
    }

    private class PinRequest(val userId: String, val pin: String, var verified: Boolean = false)

    private val lock = Any()
    private val users = LinkedHashMap<String, User>()
    private val accessTokens = HashMap<String, Token>()
    private val refreshTokens = HashMap<String, Token>()
    private val pinRequests = HashMap<String, PinRequest>()
    private val passwordTokens = HashMap<String, String>()
    private var nextServerId = 1
    private var lastSyncedAt = 0.0

    private val server: HttpServer = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)

    init {
        server.executor = Executors.newCachedThreadPool { r -> Thread(r, "stub-server").apply { isDaemon = true } }
        server.createContext("/") { exchange -> handle(exchange) }
    }

    val port: Int
        get() = server.address.port

    /** The base URL the app's ServerConfig must point at, e.g. http://127.0.0.1:PORT */
    val baseUrl: String
        get() = "http://" + server.address.address.hostAddress + ":" + port

    fun start(): StubServer {
        server.start()
        return this
    }

    fun stop() {
        server.stop(0)
    }

    // ---- calls for tests and the operator; not reachable over HTTP ----

    fun setEntitlement(email: String, premium: Int, skus: List<String>) {
        synchronized(lock) {
            userByEmail(email)?.entitlement = mapOf("premium" to premium, "skus" to skus)
        }
    }

    fun expireAccessTokens(email: String) {
        synchronized(lock) {
            val user = userByEmail(email) ?: return
            accessTokens.values.filter { it.userId == user.id }.forEach { it.expiresAt = 0 }
        }
    }

    fun pinFor(email: String): String? {
        synchronized(lock) {
            val user = userByEmail(email) ?: return null
            return pinRequests.values.lastOrNull { it.userId == user.id }?.pin
        }
    }

    fun hasUser(email: String): Boolean = synchronized(lock) { userByEmail(email) != null }

    fun devicesOf(email: String): List<Device> = synchronized(lock) { userByEmail(email)?.devices?.values?.toList() ?: emptyList() }

    /** The stored items of one kind (e.g. "notes") of a user, as the server holds them. */
    fun itemsOf(email: String, type: String): List<Map<String, Any?>> = synchronized(lock) {
        userByEmail(email)?.items?.get(type)?.values?.map { it.data } ?: emptyList()
    }

    // ---- HTTP ----

    private class HttpError(val status: Int, val code: String, message: String) : Exception(message)

    private class Call(val method: String, val path: String, val query: Map<String, String>,
                       val body: Map<String, Any?>, val bearer: String?, val deviceId: String?)

    private fun handle(exchange: HttpExchange) {
        var status = 200
        var response: Any?
        try {
            val raw = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
            val call = Call(
                    method = exchange.requestMethod,
                    path = exchange.requestURI.path,
                    query = parseQuery(exchange.requestURI.rawQuery),
                    body = if (raw.isBlank()) emptyMap() else (mapAdapter.fromJson(raw) ?: emptyMap()),
                    bearer = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.trim(),
                    deviceId = exchange.requestHeaders.getFirst("Device"))
            response = synchronized(lock) { route(call) }
        } catch (e: HttpError) {
            status = e.status
            response = mapOf("code" to e.code, "message" to e.message)
        } catch (e: Exception) {
            status = 500
            response = mapOf("code" to "server_error", "message" to (e.message ?: e.toString()))
        }
        val bytes = moshi.adapter(Any::class.java).toJson(response).toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.responseHeaders.add("Cache-Control", "no-store")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun parseQuery(raw: String?): Map<String, String> {
        if (raw.isNullOrEmpty()) return emptyMap()
        return raw.split("&").filter { it.isNotEmpty() }.associate {
            val parts = it.split("=", limit = 2)
            URLDecoder.decode(parts[0], "UTF-8") to URLDecoder.decode(parts.getOrElse(1) { "" }, "UTF-8")
        }
    }

    private fun route(call: Call): Any? {
        val p = call.path.trimEnd('/')
        return when {
            call.method == "POST" && p == "/register" -> register(call)
            call.method == "POST" && p == "/login" -> login(call)
            p == "/refresh" -> refresh(call)
            call.method == "POST" && p == "/password/reset" -> resetPassword(call)
            call.method == "POST" && p == "/password/verify" -> verifyPin(call)
            call.method == "POST" && p == "/password/create" -> createPassword(call)
            // asked by the register screen, before anyone is signed in
            call.method == "POST" && p == "/access_code" -> accessCode(call)
            else -> {
                val (user, token) = authenticate(call)
                when {
                    call.method == "POST" && p == "/logout" -> logout(token)
                    call.method == "GET" && p == "/config" -> mapOf("entitlement" to user.entitlement)
                    call.method == "GET" && p == "/profile" -> profile(user)
                    call.method == "DELETE" && p == "/account" -> deleteAccount(call, user)
                    call.method == "POST" && p == "/device" -> updateDevice(call, user, token)
                    call.method == "GET" && p == "/orders" -> orders(user)
                    call.method == "POST" && p == "/orders/assign" -> assignOrders(call, user)
                    call.method == "DELETE" && p.startsWith("/board_list/") -> deleteBoardList(call, user, p.substringAfterLast('/'))
                    call.method == "POST" && p == "/repeating_tasks" -> saveRepeatingTask(call, user, token)
                    call.method == "DELETE" && p.startsWith("/repeating_tasks/") -> deleteRepeatingTask(user, p.substringAfterLast('/'))
                    call.method == "GET" && p == "/sync/poll" -> poll(call, user, token)
                    call.method == "GET" && p == "/sync/ids" -> polledIds(call, user)
                    call.method == "POST" && p == "/sync/full" -> fullSync(call, user)
                    call.method == "POST" && p.startsWith("/sync/") -> push(call, user, token, p.removePrefix("/sync/"))
                    call.method == "GET" && p.startsWith("/sync/") -> get(call, user, p.removePrefix("/sync/"))
                    else -> throw HttpError(404, "not_found", "No route for ${call.method} ${call.path}")
                }
            }
        }
    }

    // ---- accounts ----

    private fun userByEmail(email: String): User? = users.values.firstOrNull { it.email.equals(email.trim(), ignoreCase = true) }

    private fun newSecret(): String = UUID.randomUUID().toString().replace("-", "") + random.nextInt(1_000_000)

    private fun nowSeconds(): Long = System.currentTimeMillis() / 1000

    private fun issueTokens(user: User, deviceId: String): Pair<Token, Token> {
        val access = Token(newSecret(), user.id, deviceId, nowSeconds() + accessTokenLifetimeSeconds)
        val refresh = Token(newSecret(), user.id, deviceId, Long.MAX_VALUE)
        accessTokens[access.value] = access
        refreshTokens[refresh.value] = refresh
        return Pair(access, refresh)
    }

    private fun addDevice(user: User, body: Map<String, Any?>, fallbackDevice: String?): String {
        val deviceId = body["device_id"] as? String ?: fallbackDevice ?: throw HttpError(400, "device_required", "A device id is required.")
        val device = user.devices.getOrPut(deviceId) { Device(deviceId, null, null) }
        (body["fcm_id"] as? String)?.let { device.fcmId = it }
        (body["lang_code"] as? String)?.let { device.langCode = it }
        return deviceId
    }

    private fun sessionResponse(user: User, deviceId: String, newUser: Boolean, message: String): Map<String, Any?> {
        val (access, refresh) = issueTokens(user, deviceId)
        return mapOf(
                "user" to mapOf("id" to user.id, "email" to user.email),
                "message" to message,
                "access_token" to access.value,
                "access_token_expiry" to accessTokenLifetimeSeconds.toString(),
                "refresh_token" to refresh.value,
                "new_user" to if (newUser) 1 else 0,
                "entitlement" to user.entitlement)
    }

    private fun requireEmail(body: Map<String, Any?>): String {
        val email = (body["email"] as? String)?.trim()
        if (email.isNullOrEmpty() || !email.contains("@")) throw HttpError(400, "invalid_email", "Please enter a valid e-mail address.")
        return email
    }

    private fun register(call: Call): Any {
        val email = requireEmail(call.body)
        val password = call.body["password"] as? String
        val oauthToken = call.body["token"] as? String
        if (userByEmail(email) != null) throw HttpError(409, "email_taken", "An account with this e-mail already exists.")
        if (oauthToken.isNullOrEmpty() && (password == null || password.length < 6)) {
            throw HttpError(400, "weak_password", "The password must have at least 6 characters.")
        }
        val user = User(UUID.randomUUID().toString(), email, password)
        users[user.id] = user
        val deviceId = addDevice(user, call.body, call.deviceId)
        return sessionResponse(user, deviceId, true, "Welcome!")
    }

    private fun login(call: Call): Any {
        val email = requireEmail(call.body)
        val oauthToken = call.body["token"] as? String
        val existing = userByEmail(email)
        if (!oauthToken.isNullOrEmpty()) {
            // A sign-in service token (the Google stand-in) vouches for the e-mail.
            val user = existing ?: User(UUID.randomUUID().toString(), email, null).also { users[it.id] = it }
            val deviceId = addDevice(user, call.body, call.deviceId)
            return sessionResponse(user, deviceId, existing == null, "Signed in.")
        }
        val user = existing ?: throw HttpError(404, "user_not_found", "No account uses this e-mail.")
        if (user.password == null || user.password != call.body["password"]) {
            throw HttpError(401, "wrong_password", "The password is not correct.")
        }
        val deviceId = addDevice(user, call.body, call.deviceId)
        return sessionResponse(user, deviceId, false, "Signed in.")
    }

    private fun refresh(call: Call): Any {
        val token = refreshTokens[call.bearer ?: ""] ?: throw HttpError(401, "invalid_refresh_token", "Please sign in again.")
        val user = users[token.userId] ?: throw HttpError(401, "invalid_refresh_token", "Please sign in again.")
        val access = Token(newSecret(), user.id, token.deviceId, nowSeconds() + accessTokenLifetimeSeconds)
        accessTokens[access.value] = access
        return mapOf("access_token" to access.value, "access_token_expiry" to accessTokenLifetimeSeconds.toString())
    }

    private fun authenticate(call: Call): Pair<User, Token> {
        val token = accessTokens[call.bearer ?: ""] ?: throw HttpError(401, "invalid_token", "Please sign in again.")
        if (token.expiresAt <= nowSeconds()) throw HttpError(401, "token_expired", "Your session has expired.")
        val user = users[token.userId] ?: throw HttpError(401, "invalid_token", "Please sign in again.")
        return Pair(user, token)
    }

    private fun logout(token: Token): Any {
        accessTokens.values.removeIf { it.userId == token.userId && it.deviceId == token.deviceId }
        refreshTokens.values.removeIf { it.userId == token.userId && it.deviceId == token.deviceId }
        return mapOf("success" to 1)
    }

    private val accessCodes = HashSet<String>()

    /** Makes an early-access code valid (operator/test call). */
    fun addAccessCode(code: String) {
        synchronized(lock) { accessCodes.add(code) }
    }

    private fun accessCode(call: Call): Any {
        val code = call.body["code"] as? String ?: ""
        if (!accessCodes.contains(code)) throw HttpError(400, "invalid_access_code", "This code is not valid.")
        return mapOf("success" to 1, "message" to "Early access is on.")
    }

    private fun profile(user: User): Any {
        return mapOf(
                "email" to user.email,
                "verification_method" to if (user.password != null) 1 else 2,
                "referral_code" to mapOf("code" to user.referralCode, "blocked" to 0, "used_count" to 0, "limit" to 10),
                "entitlement" to user.entitlement)
    }

    private fun resetPassword(call: Call): Any {
        val user = userByEmail(requireEmail(call.body)) ?: throw HttpError(404, "user_not_found", "No account uses this e-mail.")
        val token = newSecret()
        val pin = String.format("%06d", random.nextInt(1_000_000))
        pinRequests[token] = PinRequest(user.id, pin)
        return mapOf("token" to token, "message" to "We sent a PIN to your e-mail.")
    }

    private fun verifyPin(call: Call): Any {
        val request = pinRequests[call.body["token"] as? String ?: ""] ?: throw HttpError(400, "invalid_token", "Please request a new PIN.")
        if (request.pin != call.body["pin"]) throw HttpError(400, "wrong_pin", "The PIN is not correct.")
        pinRequests.values.remove(request)
        val passwordToken = newSecret()
        passwordTokens[passwordToken] = request.userId
        return mapOf("token" to passwordToken, "message" to "PIN verified.")
    }

    private fun createPassword(call: Call): Any {
        val password = call.body["password"] as? String ?: ""
        if (password.length < 6) throw HttpError(400, "weak_password", "The password must have at least 6 characters.")
        val token = call.body["token"] as? String
        val user: User = if (!token.isNullOrEmpty()) {
            users[passwordTokens.remove(token) ?: throw HttpError(400, "invalid_token", "Please request a new PIN.")]
                    ?: throw HttpError(404, "user_not_found", "No account uses this e-mail.")
        } else {
            val (user, _) = authenticate(call)
            if (user.password != null && user.password != call.body["current_password"]) {
                throw HttpError(401, "wrong_password", "The password is not correct.")
            }
            user
        }
        user.password = password
        if ((call.body["logout_devices"] as? Number)?.toInt() == 1) {
            val keep = call.body["device_id"] as? String
            accessTokens.values.removeIf { it.userId == user.id && it.deviceId != keep }
            refreshTokens.values.removeIf { it.userId == user.id && it.deviceId != keep }
        }
        return mapOf("message" to "Your password is set.")
    }

    private fun deleteAccount(call: Call, user: User): Any {
        if (user.password != null && user.password != call.body["password"]) {
            throw HttpError(401, "wrong_password", "The password is not correct.")
        }
        users.remove(user.id)
        accessTokens.values.removeIf { it.userId == user.id }
        refreshTokens.values.removeIf { it.userId == user.id }
        return mapOf("success" to 1)
    }

    private fun updateDevice(call: Call, user: User, token: Token): Any {
        addDevice(user, call.body + ("device_id" to token.deviceId), token.deviceId)
        return mapOf("success" to 1)
    }

    private fun orders(user: User): Any {
        return mapOf(
                "subs" to user.orders.filter { it["kind"] == "subs" }.map { it - "kind" },
                "purchases" to user.orders.filter { it["kind"] == "inapp" }.map { it - "kind" },
                "entitlement" to user.entitlement)
    }

    /** Records the orders against the account; entitlement is not granted here. */
    private fun assignOrders(call: Call, user: User): Any {
        @Suppress("UNCHECKED_CAST")
        for ((key, kind) in listOf("purchases" to "inapp", "subs" to "subs")) {
            for (order in (call.body[key] as? List<Map<String, Any?>>).orEmpty()) {
                val token = order["token"] as? String ?: continue
                user.orders.removeIf { it["token"] == token }
                user.orders.add(order + ("kind" to kind) + ("entitled" to 0))
            }
        }
        return orders(user)
    }

    // ---- synced items ----

    /** Kinds of items: list key in requests and replies, and the key of each item's entity. */
    private class Kind(val type: String, val entityKey: String?, val errorType: String)

    private val kinds = listOf(
            Kind("notes", "note", "note"),
            Kind("tags", null, "tag"),
            Kind("board_lists", "board_list", "board_list"),
            Kind("reminders", "reminder", "reminder"),
            Kind("repeating_tasks", "repeating_task", "repeating_task"),
            Kind("templates", "template", "template"),
            Kind("checklists", "checklist", "checklist")
    ).associateBy { it.type }

    private fun kind(type: String): Kind = kinds[type] ?: throw HttpError(404, "not_found", "Unknown kind $type")

    @Suppress("UNCHECKED_CAST")
    private fun entityOf(kind: Kind, item: Map<String, Any?>): MutableMap<String, Any?> {
        val entity = if (kind.entityKey == null) item else item[kind.entityKey] as? Map<String, Any?>
        return LinkedHashMap(entity ?: throw HttpError(400, "invalid_item", "Missing ${kind.entityKey}"))
    }

    private fun nextSyncedAt(): Double {
        // Strictly increasing, so "changed since" never misses an item written in the same instant.
        lastSyncedAt = maxOf(System.currentTimeMillis() / 1000.0, lastSyncedAt + 0.001)
        return lastSyncedAt
    }

    private fun number(value: Any?): Double = (value as? Number)?.toDouble() ?: 0.0

    @Suppress("UNCHECKED_CAST")
    private fun push(call: Call, user: User, token: Token, type: String): Any {
        val kind = kind(type)
        val store = user.items.getOrPut(type) { LinkedHashMap() }
        val pushed = ArrayList<Any?>()
        val errors = ArrayList<Map<String, Any?>>()
        for (raw in (call.body[type] as? List<Map<String, Any?>>).orEmpty()) {
            val entity = entityOf(kind, raw)
            val localId = entity["id"]?.toString()
            val serverId = (entity["server_id"] as? Number)?.toInt()
            val existing = serverId?.let { store[it] } ?: store.values.firstOrNull { localId != null && it.localId == localId }
            val updatedAt = number(entity["updated_at"])
            if (existing != null && updatedAt < existing.updatedAt) {
                errors.add(mapOf("id" to localId, "error" to "STALE_UPDATE", "type" to kind.errorType))
                continue
            }
            val item = existing ?: Item(LinkedHashMap(), nextServerId++, localId, 0.0, 0.0, false, token.deviceId).also { store[it.serverId] = it }
            item.syncedAt = nextSyncedAt()
            item.updatedAt = updatedAt
            item.localId = localId
            item.deviceId = token.deviceId
            item.deleted = number(entity["is_deleted"]) == 1.0
            entity["server_id"] = item.serverId
            entity["synced_at"] = item.syncedAt
            item.data = if (kind.entityKey == null) entity else LinkedHashMap(raw).also { it[kind.entityKey] = entity }
            pushed.add(if (kind.entityKey == null || type == "checklists") item.data else mapOf(
                    "id" to localId, "server_id" to item.serverId, "updated_at" to entity["updated_at"],
                    "synced_at" to item.syncedAt, "is_deleted" to if (item.deleted) 1 else 0))
        }
        return mapOf(type to pushed, "errors" to errors)
    }

    /** An item as replies carry it: board lists go out flat, the other kinds as pushed. */
    private fun wireForm(type: String, item: Item): Map<String, Any?> {
        @Suppress("UNCHECKED_CAST")
        return if (type == "board_lists") (item.data["board_list"] as? Map<String, Any?> ?: item.data) else item.data
    }

    private fun section(type: String, items: List<Item>, next: Double?): Map<String, Any?> {
        val result = LinkedHashMap<String, Any?>()
        result["tags"] = emptyList<Any>()
        result["board_lists"] = emptyList<Any>()
        result["errors"] = emptyList<Any>()
        result["deleted_ids"] = items.filter { it.deleted }.map { it.serverId }
        result["response_metadata"] = mapOf("next" to next)
        result[type] = items.filter { !it.deleted }.map { wireForm(type, it) }
        return result
    }

    private fun get(call: Call, user: User, type: String): Any {
        kind(type)
        val since = call.query["next"]?.toDoubleOrNull() ?: call.query["since"]?.toDoubleOrNull() ?: 0.0
        val changed = user.items[type]?.values.orEmpty().filter { it.syncedAt > since }.sortedBy { it.syncedAt }
        val page = changed.take(PAGE_SIZE)
        val next = if (changed.size > PAGE_SIZE) page.last().syncedAt else null
        return section(type, page, next)
    }

    /** Everything other devices changed in (from, to]. */
    private fun poll(call: Call, user: User, token: Token): Any {
        val from = call.query["from"]?.toDoubleOrNull() ?: 0.0
        val to = call.query["to"]?.toDoubleOrNull() ?: Double.MAX_VALUE
        return pollingResponse(user) { it.syncedAt > from && it.syncedAt <= to && it.deviceId != token.deviceId }
    }

    private fun pollingResponse(user: User, filter: (Item) -> Boolean): Any {
        val result = LinkedHashMap<String, Any?>()
        for (type in listOf("notes", "templates", "reminders", "repeating_tasks", "board_lists")) {
            val items = user.items[type]?.values.orEmpty().filter(filter)
            result[type] = section(type, items, null)
        }
        result["tags"] = user.items["tags"]?.values.orEmpty().filter(filter).filter { !it.deleted }.map { it.data }
        return result
    }

    private fun polledIds(call: Call, user: User): Any {
        val since = call.query["since"]?.toDoubleOrNull() ?: 0.0
        val result = LinkedHashMap<String, Any?>()
        result["success"] = 1
        for (type in listOf("notes", "tags", "board_lists", "repeating_tasks", "reminders", "templates")) {
            result[type] = user.items[type]?.values.orEmpty().filter { it.syncedAt > since }
                    .map { mapOf("server_id" to it.serverId, "synced_at" to it.syncedAt, "is_deleted" to if (it.deleted) 1 else 0) }
        }
        return result
    }

    @Suppress("UNCHECKED_CAST")
    private fun fullSync(call: Call, user: User): Any {
        val wanted = HashMap<String, Set<Int>>()
        for ((key, type) in listOf("note_ids" to "notes", "repeating_task_ids" to "repeating_tasks", "tag_ids" to "tags",
                "board_list_ids" to "board_lists", "reminder_ids" to "reminders", "template_ids" to "templates")) {
            wanted[type] = (call.body[key] as? List<Any?>).orEmpty().mapNotNull { (it as? Number)?.toInt() }.toSet()
        }
        return pollingResponse(user) { item -> wanted.any { (type, ids) -> ids.contains(item.serverId) && user.items[type]?.get(item.serverId) === item } }
    }

    /**
     * Creates or updates one repeating task (CreateRepeatingTaskRequest); instances are made on the
     * devices, so none are created here.
     */
    @Suppress("UNCHECKED_CAST")
    private fun saveRepeatingTask(call: Call, user: User, token: Token): Any {
        val wrapper = LinkedHashMap<String, Any?>()
        wrapper["repeating_task"] = call.body["repeating_task"]
        wrapper["tag_ids"] = call.body["tag_ids"]
        wrapper["reminder_patterns"] = call.body["reminder_patterns"]
        wrapper["board_list"] = call.body["board_list"]
        val reply = push(Call("POST", "/sync/repeating_tasks", emptyMap(), mapOf("repeating_tasks" to listOf(wrapper)),
                token.value, token.deviceId), user, token, "repeating_tasks") as Map<String, Any?>
        val errors = reply["errors"] as List<Map<String, Any?>>
        if (errors.isNotEmpty()) throw HttpError(409, errors[0]["error"].toString(), "This task was changed on another device.")
        val serverId = ((reply["repeating_tasks"] as List<Map<String, Any?>>)[0]["server_id"] as Number).toInt()
        return mapOf(
                "repeating_task" to user.items["repeating_tasks"]!![serverId]!!.data,
                "created_instances" to emptyList<Any>(),
                "deleted_instance_ids" to emptyList<Any>(),
                "tags" to emptyList<Any>(),
                "board_lists" to emptyList<Any>())
    }

    private fun deleteRepeatingTask(user: User, id: String): Any {
        val item = id.toIntOrNull()?.let { user.items["repeating_tasks"]?.get(it) } ?: throw HttpError(404, "not_found", "Unknown task.")
        item.deleted = true
        item.syncedAt = nextSyncedAt()
        return mapOf("id" to item.serverId, "deleted_instance_ids" to emptyList<Any>())
    }

    @Suppress("UNCHECKED_CAST")
    private fun deleteBoardList(call: Call, user: User, id: String): Any {
        val listId = id.toIntOrNull() ?: throw HttpError(400, "invalid_id", "Unknown list.")
        val list = user.items["board_lists"]?.get(listId) ?: throw HttpError(404, "not_found", "Unknown list.")
        val deleteItems = call.body["delete_items"] == true || number(call.body["delete_items"]) == 1.0
        list.deleted = true
        list.syncedAt = nextSyncedAt()
        val noteIds = ArrayList<Int>()
        val taskIds = ArrayList<Int>()
        if (deleteItems) {
            for ((type, ids) in listOf("notes" to noteIds, "repeating_tasks" to taskIds)) {
                for (item in user.items[type]?.values.orEmpty()) {
                    val board = item.data["board_list"] as? Map<String, Any?>
                    if ((board?.get("list_id") as? Number)?.toInt() == listId && !item.deleted) {
                        item.deleted = true
                        item.syncedAt = nextSyncedAt()
                        ids.add(item.serverId)
                    }
                }
            }
        }
        return mapOf("success" to 1, "list_id" to listId, "note_ids" to noteIds, "repeating_task_ids" to taskIds)
    }

    companion object {
        private const val PAGE_SIZE = 100

        /** Runs the server alone: args[0] is the port (default 8080). It listens on loopback only. */
        @JvmStatic
        fun main(args: Array<String>) {
            val server = StubServer(args.getOrNull(0)?.toIntOrNull() ?: 8080).start()
            println("Stand-in server listening on ${server.baseUrl}")
            println("Point the app at it with -Dreflog.server.url=${server.baseUrl}")
            Thread.currentThread().join()
        }
    }
}
