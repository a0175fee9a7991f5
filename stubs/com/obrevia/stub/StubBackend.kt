// Stand-in for the app's backend (it does not exist here): an in-memory tRPC-over-HTTP server with the
// WebSocket at /ws, on OkHttp's MockWebServer. This file: start, routing, envelope, auth lookup, errors.
package com.obrevia.stub

import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.net.InetAddress
import java.net.URLDecoder
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer

object StubBackend {
    private val servers = HashMap<Int, MockWebServer>()

    /**
     * Listens on localhost:[port]; a second call for the same port does nothing. The running server is kept in the
     * system properties, so a copy of this class in another class loader (a new Robolectric sandbox) takes the port over.
     */
    @Synchronized
    fun start(port: Int) {
        val key = "com.obrevia.stub.server.$port"
        val running = System.getProperties()[key]
        if (running != null && running === servers[port]) return
        runCatching { (running as? java.io.Closeable)?.close() }
        if (routes.isEmpty()) {
            authProcs(); chatProcs(); socialProcs(); groupProcs(); callProcs()
            timer.scheduleWithFixedDelay({ runCatching { synchronized(Db) { Db.tick() } } }, 1, 1, TimeUnit.SECONDS)
        }
        val server = MockWebServer()
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                while (server.takeRequest(0, TimeUnit.MILLISECONDS) != null) Unit // keep no history
                return handle(request)
            }
        }
        server.start(InetAddress.getByName("localhost"), port)
        servers[port] = server
        System.getProperties()[key] = server
    }
}

fun main(args: Array<String>) {
    StubBackend.start(args.firstOrNull()?.toIntOrNull() ?: 18080)
    println("Stand-in backend listening on http://localhost:${args.firstOrNull() ?: 18080}/")
    Thread.currentThread().join()
}

internal val timer = Executors.newSingleThreadScheduledExecutor { r -> Thread(r, "stub-timer").apply { isDaemon = true } }
internal val gson = GsonBuilder().disableHtmlEscaping().create()

class ApiError(val code: Int, msg: String) : RuntimeException(msg)
fun fail(msg: String, code: Int = 400): Nothing = throw ApiError(code, msg)

/** A procedure's call: its input object and the caller's session (null on public procedures without a token). */
class Ctx(val input: JsonObject, val session: Session?) {
    val me: Account get() = session?.let { Db.users[it.userId] } ?: fail("未登录", 401)
    val uid: Int get() = me.id
    fun has(k: String) = input.has(k) && !input[k].isJsonNull
    fun intOrNull(k: String): Int? = if (has(k)) runCatching { input[k].asInt }.getOrNull() else null
    fun int(k: String): Int = intOrNull(k) ?: fail("缺少参数 $k")
    fun strOrNull(k: String): String? = if (!has(k)) null else input[k].let { if (it.isJsonPrimitive) it.asString else it.toString() }
    fun str(k: String): String = strOrNull(k) ?: fail("缺少参数 $k")
    fun bool(k: String): Boolean? = if (has(k)) input[k].asBoolean else null
    fun double(k: String): Double? = if (has(k)) input[k].asDouble else null
    fun ints(k: String): List<Int> = if (has(k)) input[k].asJsonArray.map { it.asInt } else emptyList()
    fun strs(k: String): List<String> = if (has(k)) input[k].asJsonArray.map { it.asString } else emptyList()
}

private class Route(val public: Boolean, val h: Ctx.() -> Any?)

/** Runs before each procedure (its name and input), outside the store's lock: a test may hold a call back or fail it. */
@Volatile var beforeProc: (name: String, input: JsonObject) -> Unit = { _, _ -> }
private val routes = HashMap<String, Route>()

/** Registers procedure [name] (`router.method`); [public] ones run without a valid token. */
fun proc(name: String, public: Boolean = false, h: Ctx.() -> Any?) { routes[name] = Route(public, h) }

/** A JSON object from pairs; null values are left out. */
fun j(vararg p: Pair<String, Any?>): JsonObject = JsonObject().apply { p.forEach { (k, v) -> if (v != null) add(k, tree(v)) } }
fun tree(v: Any?): JsonElement = when (v) { null, Unit -> JsonNull.INSTANCE; is JsonElement -> v; else -> gson.toJsonTree(v) }
val OK: JsonObject get() = j("success" to true)

private fun json(code: Int, body: JsonElement) = MockResponse().setResponseCode(code)
    .setHeader("Content-Type", "application/json; charset=utf-8").setBody(gson.toJson(body))

private fun errorBody(code: Int, msg: String) = json(code, j("error" to j("json" to j("message" to msg, "code" to code, "data" to j("httpStatus" to code)))))

private fun bearer(r: RecordedRequest) = r.getHeader("Authorization")?.removePrefix("Bearer")?.trim()?.ifEmpty { null }

private fun handle(r: RecordedRequest): MockResponse {
    val path = r.requestUrl?.encodedPath ?: r.path ?: "/"
    try {
        if (path == "/ws") return MockResponse().withWebSocketUpgrade(SocketListener())
        if (path.startsWith("/files/") && r.method == "GET") {
            val f = synchronized(Db) { Db.files[URLDecoder.decode(path.removePrefix("/files/"), "UTF-8")] }
                ?: return errorBody(404, "文件不存在")
            return MockResponse().setHeader("Content-Type", f.mime).setBody(Buffer().write(f.bytes))
        }
        val body = if (r.method == "POST") r.body.readUtf8().let { if (it.isBlank()) JsonObject() else JsonParser.parseString(it).asJsonObject } else null
        if (path == "/api/auth/refresh") return synchronized(Db) { json(200, Db.refresh(body?.get("refreshToken")?.asString)) }
        val name = path.removePrefix("/api/trpc/")
        val route = routes[name] ?: return errorBody(404, "No procedure $name")
        val input = if (body != null) body["json"]?.takeIf { it.isJsonObject }?.asJsonObject ?: JsonObject()
        else r.requestUrl?.queryParameter("input")?.let { raw ->
            val text = if (raw.startsWith("%")) URLDecoder.decode(raw, "UTF-8") else raw // input encoded once more
            JsonParser.parseString(text).asJsonObject["json"]?.takeIf { it.isJsonObject }?.asJsonObject
        } ?: JsonObject()
        beforeProc(name, input)
        return synchronized(Db) {
            val session = bearer(r)?.let { Db.session(it) }
            if (session == null && !route.public) fail("登录已过期", 401)
            session?.lastActiveAt = now()
            json(200, j("result" to j("data" to j("json" to tree(route.h(Ctx(input, session)))))))
        }
    } catch (e: ApiError) {
        return errorBody(e.code, e.message ?: "error")
    } catch (e: Exception) {
        return errorBody(if (e is IllegalStateException || e is UnsupportedOperationException || e is NumberFormatException || e is com.google.gson.JsonParseException) 400 else 500, e.message ?: e.toString())
    }
}
