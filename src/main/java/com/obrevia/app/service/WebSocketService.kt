/*
 * Keeps one OkHttp WebSocket to the chat server at a time and publishes each incoming event on its
 * own hot flow. connect opens the socket, sends an auth frame on open, starts a JSON heartbeat,
 * and reconnects with a growing delay after any close or failure that disconnect did not cause.
 * Each text frame goes through handleMessage, which reads its "type" and "payload" and emits a
 * value from a coroutine on the IO scope. The send helpers build {type, payload} objects and write
 * them to whatever socket is current; before connect or after disconnect they do nothing. The
 * listener callbacks, heartbeat and reconnect coroutines share connectCount, intentionalClose and
 * currentUserId.
 */
package com.obrevia.app.service

import com.google.gson.Gson
import com.obrevia.app.data.local.PreferencesManager
import com.obrevia.app.data.model.Message
import com.obrevia.app.util.Constants
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.json.JSONObject

/**
 * The Singleton scope gives every injection point in the same component one socket and one set of
 * flows.
 */
@Singleton
class WebSocketService @Inject constructor(
    private val prefs: PreferencesManager
) {
    /**
     * A read timeout of 0 turns off OkHttp's read timeout, so a quiet socket is not closed for
     * silence. pingInterval makes OkHttp send protocol ping frames every 30 s, and a missing pong
     * fails the socket, which leads to onFailure.
     */
    private val client = OkHttpClient.Builder()
        .readTimeout(0, TimeUnit.MILLISECONDS)
        .pingInterval(30000, TimeUnit.MILLISECONDS)
        .build()

    /**
     * This is the socket that send helpers write to. Each connect replaces it, and it is null
     * before the first connect and after disconnect.
     */
    private var webSocket: WebSocket? = null
    /**
     * With a SupervisorJob, a child coroutine that throws does not cancel the heartbeat, reconnect
     * or emit coroutines beside it.
     */
    private val scope      = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val gson       = Gson()

    private val _isConnected   = MutableStateFlow(false)
    /**
     * The flows have no replay, so an event emitted while nothing collects is lost. The extra
     * buffer lets emit return at once until a slow collector falls that many values behind.
     */
    private val _newMessage    = MutableSharedFlow<Message>(extraBufferCapacity = 64)
    /**
     * Holds conversationId, userId and userName.
     */
    private val _typing        = MutableSharedFlow<Triple<Int, Int, String>>(extraBufferCapacity = 16)
    /**
     * Holds clientMsgId, serverMsgId and messageId, so a caller can match an ack to the
     * clientMsgId it passed to sendMessageV2.
     */
    private val _messageAck    = MutableSharedFlow<Triple<String, String, Int>>(extraBufferCapacity = 16)
    /**
     * Holds conversationId and the id of the reader.
     */
    private val _readNotify    = MutableSharedFlow<Pair<Int, Int>>(extraBufferCapacity = 16)
    /**
     * Holds messageId then conversationId, as does the deleted flow below.
     */
    private val _revoke        = MutableSharedFlow<Pair<Int, Int>>(extraBufferCapacity = 16)
    private val _deleted       = MutableSharedFlow<Pair<Int, Int>>(extraBufferCapacity = 16)
    /**
     * Holds messageId, conversationId and the new content.
     */
    private val _edit          = MutableSharedFlow<Triple<Int, Int, String>>(extraBufferCapacity = 16)
    /**
     * Holds userId, with true for online and false for offline.
     */
    private val _presence      = MutableSharedFlow<Pair<Int, Boolean>>(extraBufferCapacity = 16)
    /**
     * Has the keys messageId, userId, emoji and action.
     */
    private val _reaction      = MutableSharedFlow<Map<String, Any>>(extraBufferCapacity = 16)
    /**
     * Holds the full event type, which starts with "call_", and its payload.
     */
    private val _callSignal    = MutableSharedFlow<Pair<String, JSONObject>>(extraBufferCapacity = 16)
    /**
     * Holds messageId, conversationId, and true when pinned.
     */
    private val _pinChange     = MutableSharedFlow<Triple<Int, Int, Boolean>>(extraBufferCapacity = 16)
    /**
     * Holds conversationId, true when muted, and mutedUntil, which is null for unmute.
     */
    private val _muteChange    = MutableSharedFlow<Triple<Int, Boolean, String?>>(extraBufferCapacity = 16)
    private val _syncResponse  = MutableSharedFlow<JSONObject>(extraBufferCapacity = 4)
    private val _friendRequest = MutableSharedFlow<JSONObject>(extraBufferCapacity = 8)
    private val _friendAccepted = MutableSharedFlow<JSONObject>(extraBufferCapacity = 8)

    /**
     * These are read-only views of the flows above, for collectors.
     */
    val isConnected:    StateFlow<Boolean>                          = _isConnected
    val newMessage:     SharedFlow<Message>                         = _newMessage
    val typing:         SharedFlow<Triple<Int, Int, String>>        = _typing
    val messageAck:     SharedFlow<Triple<String, String, Int>>     = _messageAck
    val readNotify:     SharedFlow<Pair<Int, Int>>                  = _readNotify
    val revoke:         SharedFlow<Pair<Int, Int>>                  = _revoke
    val deleted:        SharedFlow<Pair<Int, Int>>                  = _deleted
    val edit:           SharedFlow<Triple<Int, Int, String>>        = _edit
    val presence:       SharedFlow<Pair<Int, Boolean>>              = _presence
    val reaction:       SharedFlow<Map<String, Any>>                = _reaction
    val callSignal:     SharedFlow<Pair<String, JSONObject>>        = _callSignal
    val pinChange:      SharedFlow<Triple<Int, Int, Boolean>>       = _pinChange
    val muteChange:     SharedFlow<Triple<Int, Boolean, String?>>   = _muteChange
    val syncResponse:   SharedFlow<JSONObject>                      = _syncResponse
    val friendRequest:  SharedFlow<JSONObject>                      = _friendRequest
    val friendAccepted: SharedFlow<JSONObject>                      = _friendAccepted

    /**
     * The delay starts at 3000 ms, doubles after each reconnect wait up to 30000 ms, and returns
     * to 3000 in onOpen.
     */
    private var reconnectDelay   = 3000L
    /**
     * disconnect sets this and connect clears it. While it is true, neither a close nor a pending
     * reconnect starts a new connect.
     */
    private var intentionalClose = false
    /**
     * scheduleReconnect reuses this id so a reconnect authenticates as the same user.
     */
    private var currentUserId: Int? = null
    /**
     * Counts connect calls; each socket's listener and heartbeat know their own, so a replaced
     * socket is told apart.
     */
    @Volatile private var connectCount = 0

    /**
     * Each call replaces any existing socket. It is also the entry point used by
     * scheduleReconnect.
     */
    fun connect(userId: Int) {
        intentionalClose = false
        currentUserId    = userId
        // The count is raised before the old socket is closed, so the old listener already sees a
        // newer generation when its close arrives.
        val generation = ++connectCount
        // This closes the previous socket with the normal-closure code. Its onClosed then returns
        // early because of the generation check.
        webSocket?.close(1000, null)
        val req = Request.Builder().url(Constants.WS_URL).build()
        // The listener captures generation and userId, so each socket's callbacks refer to the
        // connect call that made them.
        webSocket = client.newWebSocket(req, object : WebSocketListener() {
            override fun onOpen(ws: WebSocket, response: Response) {
                _isConnected.value = true
                reconnectDelay = 3000L
                val token = prefs.tokenSync ?: ""
                // The auth frame is the first frame on every open, reconnects included, and it
                // carries the userId given to connect.
                ws.send(JSONObject().apply {
                    put("type", "auth")
                    put("payload", JSONObject().apply {
                        put("token",      token)
                        put("userId",     userId)
                        put("deviceType", "android")
                    })
                }.toString())
                // The heartbeat is tied to this generation, so it ends once a later connect
                // replaces this socket.
                startHeartbeat(ws, generation)
            }
            // Runs on OkHttp's reader thread. handleMessage parses the frame there and hands each
            // emit to the IO scope.
            override fun onMessage(ws: WebSocket, text: String) { handleMessage(text) }
            // A socket that a later connect replaced reports nothing more, even when its close
            // completes before the new socket is stored, so it cannot mark the current one
            // disconnected or schedule a reconnect that would close it.
            override fun onClosed(ws: WebSocket, code: Int, reason: String) {
                if (generation != connectCount) return
                _isConnected.value = false
                if (!intentionalClose) scheduleReconnect()
            }
            // Also covers a handshake that never succeeds, such as an unreachable server. That
            // failure goes into the same backoff loop as a dropped connection.
            override fun onFailure(ws: WebSocket, t: Throwable, r: Response?) {
                if (generation != connectCount) return
                _isConnected.value = false
                if (!intentionalClose) scheduleReconnect()
            }
        })
    }

    /**
     * The flag is set before close, so this socket's onClosed, which still passes the generation
     * check, does not schedule a reconnect. Clearing webSocket makes later sends do nothing.
     */
    fun disconnect() {
        intentionalClose = true
        webSocket?.close(1000, "logout")
        webSocket = null
        _isConnected.value = false
    }

    /**
     * The Boolean returned by send is ignored, so a frame written to a closed socket is dropped
     * silently.
     */
    fun sendRaw(json: JSONObject) { webSocket?.send(json.toString()) }
    fun sendTyping(conversationId: Int) {
        sendRaw(JSONObject().apply {
            put("type", "typing")
            put("payload", JSONObject().apply { put("conversationId", conversationId) })
        })
    }
    /**
     * Optional fields that are null are left out of the payload instead of being sent as JSON
     * null. The server's reply comes back on messageAck keyed by clientMsgId.
     */
    fun sendMessageV2(
        clientMsgId: String, conversationId: Int,
        type: String = "text", content: String? = null,
        fileUrl: String? = null, fileName: String? = null,
        fileSize: Int? = null, replyToId: Int? = null
    ) {
        sendRaw(JSONObject().apply {
            put("type", "message_send")
            put("payload", JSONObject().apply {
                put("clientMsgId", clientMsgId); put("conversationId", conversationId)
                put("type", type)
                if (content != null) put("content", content)
                if (fileUrl != null) put("fileUrl", fileUrl)
                if (fileName != null) put("fileName", fileName)
                if (fileSize != null) put("fileSize", fileSize)
                if (replyToId != null) put("replyToId", replyToId)
            })
        })
    }
    /**
     * Sends a message_read frame that names both the message and its conversation.
     */
    fun sendRead(messageId: Int, conversationId: Int) {
        sendRaw(JSONObject().apply {
            put("type", "message_read")
            put("payload", JSONObject().apply {
                put("messageId", messageId); put("conversationId", conversationId)
            })
        })
    }
    /**
     * The caller's type becomes the top-level type. Incoming events whose type starts with "call_"
     * come back on callSignal.
     */
    fun sendCallSignal(type: String, payload: JSONObject) {
        sendRaw(JSONObject().apply { put("type", type); put("payload", payload) })
    }

    /**
     * This app-level JSON ping runs alongside OkHttp's protocol pings. The server's "pong" replies
     * are ignored in handleMessage.
     */
    private fun startHeartbeat(ws: WebSocket, generation: Int) {
        scope.launch {
            // The flag and the connect count are checked only after each 30 s wait, so one more ping
            // may go to a socket that has already closed or been replaced. OkHttp's send then returns
            // false instead of throwing.
            while (_isConnected.value && generation == connectCount) {
                delay(30_000L)
                ws.send(JSONObject().apply { put("type", "ping"); put("payload", JSONObject()) }.toString())
            }
        }
    }
    /**
     * Each close or failure that passes the checks launches its own delayed reconnect.
     */
    private fun scheduleReconnect() {
        scope.launch {
            delay(reconnectDelay)
            // The doubling happens after the wait. Repeated failures wait 3, 6, 12, 24, 30 and
            // then 30 s, until an onOpen resets the delay.
            reconnectDelay = (reconnectDelay * 2).coerceAtMost(30_000L)
            // A disconnect (logout) during the wait cancels the reconnect.
            if (!intentionalClose) currentUserId?.let { connect(it) }
        }
    }

    /**
     * Malformed JSON, or any exception while mapping, drops the frame quietly. A type that no
     * branch matches is ignored.
     */
    private fun handleMessage(text: String) {
        try {
            val json    = JSONObject(text)
            // A missing type becomes "", which matches no branch.
            val type    = json.optString("type", "")
            val payload = json.optJSONObject("payload")
            // Several event names share one branch as aliases. Missing numbers become 0 and
            // missing strings become "" through optInt and optString. For read events, readBy is
            // used when present and userId otherwise.
            when (type) {
                "auth_success" -> _isConnected.value = true
                "message", "new_message" -> parseV1Message(payload)
                "message_deliver" -> {
                    // Full message object is nested under payload.message
                    if (payload == null) return
                    // For message_deliver, the whole message object is nested under
                    // payload.message and is parsed with Gson instead of read field by field.
                    val messageJson = payload.optJSONObject("message")
                    if (messageJson != null) {
                        try {
                            // If Gson fails to parse it, only this message is dropped.
                            val msg = gson.fromJson(messageJson.toString(), Message::class.java)
                            scope.launch { _newMessage.emit(msg) }
                        } catch (_: Exception) {}
                    }
                }
                "message_ack" -> if (payload != null) scope.launch {
                    // A missing clientMsgId or serverMsgId arrives as "", and a missing messageId
                    // arrives as 0.
                    _messageAck.emit(Triple(payload.optString("clientMsgId"), payload.optString("serverMsgId"), payload.optInt("messageId")))
                }
                "typing"          -> if (payload != null) scope.launch { _typing.emit(Triple(payload.optInt("conversationId"), payload.optInt("userId"), payload.optString("userName", ""))) }
                "read"            -> if (payload != null) scope.launch { _readNotify.emit(Pair(payload.optInt("conversationId"), payload.optInt("readBy", payload.optInt("userId")))) }
                "message_read_notify" -> if (payload != null) scope.launch { _readNotify.emit(Pair(payload.optInt("conversationId"), payload.optInt("readBy", payload.optInt("userId")))) }
                "revoke", "message_revoked" -> if (payload != null) scope.launch { _revoke.emit(Pair(payload.optInt("messageId"), payload.optInt("conversationId"))) }
                "delete", "message_deleted" -> if (payload != null) scope.launch { _deleted.emit(Pair(payload.optInt("messageId"), payload.optInt("conversationId"))) }
                "message_edit", "message_edited" -> if (payload != null) scope.launch {
                    // Prefer "newContent", fall back to "content"
                    _edit.emit(Triple(payload.optInt("messageId"), payload.optInt("conversationId"),
                        payload.optString("newContent", payload.optString("content", ""))))
                }
                "online"          -> if (payload != null) scope.launch { _presence.emit(Pair(payload.optInt("userId"), true)) }
                "offline"         -> if (payload != null) scope.launch { _presence.emit(Pair(payload.optInt("userId"), false)) }
                "reaction"        -> if (payload != null) scope.launch {
                    // The four fields are copied into an untyped map. Integer fields are 0 when
                    // missing, and text fields are "" when missing.
                    _reaction.emit(mapOf("messageId" to payload.optInt("messageId"),
                        "userId" to payload.optInt("userId"), "emoji" to payload.optString("emoji"),
                        "action" to payload.optString("action")))
                }
                "message_pinned"  -> if (payload != null) scope.launch { _pinChange.emit(Triple(payload.optInt("messageId"), payload.optInt("conversationId"), true)) }
                "message_unpinned"-> if (payload != null) scope.launch { _pinChange.emit(Triple(payload.optInt("messageId"), payload.optInt("conversationId"), false)) }
                "mute_ack"        -> if (payload != null) scope.launch {
                    // A missing, null or empty mutedUntil is passed on as null.
                    val mutedUntil = payload.stringOrNull("mutedUntil")?.ifEmpty { null }
                    // An empty mutedUntil becomes null here, so collectors see only null or a
                    // non-empty value.
                    _muteChange.emit(Triple(payload.optInt("conversationId"), true, mutedUntil))
                }
                "unmute_ack"      -> if (payload != null) scope.launch { _muteChange.emit(Triple(payload.optInt("conversationId"), false, null)) }
                "sync_response"   -> if (payload != null) scope.launch { _syncResponse.emit(payload) }
                "pong"            -> { /* heartbeat reply */ }
                "friend_request"  -> if (payload != null) scope.launch { _friendRequest.emit(payload) }
                "friend_request_accepted" -> if (payload != null) scope.launch { _friendAccepted.emit(payload) }
                else -> {
                    // Any payload-bearing type that starts with "call_" is forwarded unchanged,
                    // with its type, to callSignal.
                    if (type.startsWith("call_") && payload != null) scope.launch { _callSignal.emit(Pair(type, payload)) }
                }
            }
        } catch (_: Exception) {}
    }

    /** Parse v1 flat payload into a Message and emit to newMessage flow */
    private fun parseV1Message(payload: JSONObject?) {
        // Handles flat payloads from the "message" and "new_message" events.
        if (payload == null) return
        val messageId = payload.optInt("messageId", 0)
        // A missing or zero messageId skips the event, and so does a value optInt cannot read as a
        // number.
        if (messageId == 0) return
        // The message kind is read from "messageType", not "type", and the status is always set to
        // "delivered".
        val msg = Message(
            id              = messageId,
            conversationId  = payload.optInt("conversationId"),
            senderId        = payload.optInt("senderId"),
            type            = payload.optString("messageType", "text"),
            content         = payload.stringOrNull("content"),
            fileUrl         = payload.stringOrNull("fileUrl"),
            fileName        = payload.stringOrNull("fileName"),
            status          = "delivered",
            createdAt       = payload.stringOrNull("createdAt"),
            senderName      = payload.stringOrNull("senderName")
        )
        // The message lands on the same newMessage flow that message_deliver uses, so collectors
        // cannot tell which path produced it.
        scope.launch { _newMessage.emit(msg) }
    }

    /** A missing or JSON-null field gives null; optString would turn the null into the text "null". */
    private fun JSONObject.stringOrNull(key: String): String? = if (isNull(key)) null else optString(key)
}
