package com.obrevia.app

import android.content.Context
import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.core.content.FileProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.obrevia.app.data.local.PreferencesManager
import com.obrevia.app.data.model.User
import com.obrevia.app.util.Constants
import com.obrevia.stub.StubBackend
import java.net.URI
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.LooperMode

/** Base of the app's tests: the backend stand-in in process, MainActivity launched as the system would. */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
abstract class AppTest {
    @get:Rule val compose = createEmptyComposeRule()

    init { StubBackend.start(URI(Constants.BASE_URL).port) }

    /** FileProvider keeps each authority's roots in a static cache, which outlives a test's data directory. */
    @Before
    fun forgetFileProviderRoots() {
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    val context: Context get() = ApplicationProvider.getApplicationContext()

    private val scenarios = mutableListOf<ActivityScenario<MainActivity>>()

    /** Launches MainActivity, signed in as [user] when given (its tokens stored as a login would). */
    fun launch(user: Peer? = null): ActivityScenario<MainActivity> {
        if (user != null) signIn(context, user)
        return ActivityScenario.launch(MainActivity::class.java).also { scenarios += it }
    }

    /** An activity left open would keep the next test's Compose from getting idle. */
    @After
    fun closeApp() = scenarios.forEach { it.close() }

    fun waitText(text: String, substring: Boolean = false, timeoutMs: Long = 10_000) {
        compose.waitUntil(timeoutMs) {
            compose.onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty()
        }
    }

    fun clickText(text: String, substring: Boolean = false) {
        waitText(text, substring)
        compose.onAllNodesWithText(text, substring = substring).onFirst().performClick()
        compose.waitForIdle()
    }

    /** Like compose's waitUntil, but lets the app's main-thread work run even when [condition] only asks the stand-in. */
    fun waitUntil(timeoutMs: Long = 10_000, condition: () -> Boolean) =
        compose.waitUntil(timeoutMs) { shadowOf(Looper.getMainLooper()).idle(); condition() }

    fun hasTextNow(text: String, substring: Boolean = false) =
        compose.onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty()
}

/** Stores [user]'s session as a login through AuthRepository does. */
fun signIn(context: Context, user: Peer) {
    val prefs = PreferencesManager(context)
    prefs.saveTokenSync(user.token)
    prefs.saveRefreshTokenSync(user.refreshToken)
    prefs.saveCachedUser(Peer.gson.fromJson(user.query("auth.me"), User::class.java))
}

private val seq = AtomicInteger()

/** A name no other test has used in this run. */
fun unique(prefix: String) = "$prefix${System.nanoTime() % 1_000_000}${seq.incrementAndGet()}"

/** Another user, acting through the stand-in's HTTP API and socket as a second device would. */
class Peer(val username: String = unique("u"), val password: String = "secret123", val nickname: String = username) {
    val id: Int
    var token: String
    var refreshToken: String
    private val base = Constants.BASE_URL

    init {
        val auth = call("auth.register", mapOf("username" to username, "password" to password, "nickname" to nickname), null).asJsonObject
        token = auth["app_session_id"].asString
        refreshToken = auth["refresh_token"].asString
        id = auth["user"].asJsonObject["id"].asInt
    }

    fun query(procedure: String, input: Any? = null): JsonElement = call(procedure, input, token, get = true)

    fun mutate(procedure: String, input: Any = emptyMap<String, Any>()): JsonElement = call(procedure, input, token)

    /** Makes [other] a contact of this user and this user one of [other]'s, through a friend request. */
    fun befriend(other: Peer) {
        mutate("contacts.sendFriendRequest", mapOf("toUserId" to other.id, "message" to "hi"))
        val requests = other.query("contacts.getFriendRequests").asJsonArray
        val request = requests.map { it.asJsonObject }.last { it["fromUserId"].asInt == id }
        other.mutate("contacts.acceptRequest", mapOf("requestId" to request["id"].asInt))
    }

    fun socket() = PeerSocket(this)

    private fun call(procedure: String, input: Any?, bearer: String?, get: Boolean = false): JsonElement {
        val json = if (input == null) null else "{\"json\":${gson.toJson(input)}}"
        val url = (base + "api/trpc/$procedure").toHttpUrl().newBuilder()
            .apply { if (get && json != null) addQueryParameter("input", json) }.build()
        val req = Request.Builder().url(url)
            .apply { if (bearer != null) header("Authorization", "Bearer $bearer") }
            .apply { if (!get) post((json ?: "{\"json\":{}}").toRequestBody("application/json".toMediaType())) }
            .build()
        http.newCall(req).execute().use { res -> return read(procedure, res) }
    }

    private fun read(procedure: String, res: Response): JsonElement {
        val body = res.body?.string().orEmpty()
        check(res.isSuccessful) { "$procedure -> ${res.code}: $body" }
        return JsonParser.parseString(body).asJsonObject["result"].asJsonObject["data"].asJsonObject["json"]
    }

    companion object {
        val gson = Gson()
        val http = OkHttpClient.Builder().readTimeout(10, TimeUnit.SECONDS).build()
    }
}

/** The peer's socket: every frame it receives is queued; [await] takes the next one of a type. */
class PeerSocket(private val peer: Peer) : WebSocketListener() {
    private val frames = LinkedBlockingQueue<JsonObject>()
    private val ws: WebSocket = Peer.http.newWebSocket(Request.Builder().url(Constants.WS_URL).build(), this)

    init {
        send("auth", mapOf("token" to peer.token, "userId" to peer.id, "deviceType" to "android"))
        await("auth_success")
    }

    override fun onMessage(webSocket: WebSocket, text: String) {
        frames.add(JsonParser.parseString(text).asJsonObject)
    }

    fun send(type: String, payload: Any) {
        ws.send(Peer.gson.toJson(mapOf("type" to type, "payload" to payload)))
    }

    /** The payload of the next frame of [type], skipping others; fails after [timeoutMs]. */
    fun await(type: String, timeoutMs: Long = 10_000): JsonObject {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            val left = end - System.currentTimeMillis()
            val frame = frames.poll(left.coerceAtLeast(0), TimeUnit.MILLISECONDS)
                ?: error("no $type frame for ${peer.username}")
            if (frame["type"].asString == type) return frame["payload"]?.takeIf { it.isJsonObject }?.asJsonObject ?: JsonObject()
        }
    }

    fun close() = ws.close(1000, null)
}
