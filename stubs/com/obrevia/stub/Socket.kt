// Stand-in for the app's backend (it does not exist here): the WebSocket at /ws. Frames are
// {"type":..,"payload":{..}}; the first one a client sends is "auth" {token, userId}.
package com.obrevia.stub

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

/** Signed-in sockets; every push to a user goes to each of its sockets. */
object Hub {
    val socks = LinkedHashMap<WebSocket, Session>()
    fun online(uid: Int) = socks.values.any { it.userId == uid }
    fun frame(type: String, payload: JsonObject): String = gson.toJson(j("type" to type, "payload" to payload))
    fun send(uid: Int, type: String, payload: JsonObject) {
        val text = frame(type, payload)
        socks.forEach { (ws, s) -> if (s.userId == uid) ws.send(text) }
    }
    fun send(uids: Iterable<Int>, type: String, payload: JsonObject) = uids.toSet().forEach { send(it, type, payload) }
    fun drop(s: Session) = socks.filterValues { it === s }.keys.forEach { socks.remove(it); it.close(4001, "signed out"); presence(s.userId) }
    /** Tells the user's contacts that it came online or went offline. */
    fun presence(uid: Int) {
        val a = Db.users[uid] ?: return
        send(a.contacts.keys, if (online(uid)) "online" else "offline", j("userId" to uid))
    }
}

private val socketHandlers = HashMap<String, (uid: Int, payload: JsonObject, ws: WebSocket) -> Unit>()

/** Registers the handler of client frames of [type], run for a signed-in socket. */
fun onSocket(type: String, h: (uid: Int, payload: JsonObject, ws: WebSocket) -> Unit) { socketHandlers[type] = h }

class SocketListener : WebSocketListener() {
    override fun onMessage(webSocket: WebSocket, text: String) { synchronized(Db) {
        val f = runCatching { JsonParser.parseString(text).asJsonObject }.getOrNull() ?: return@synchronized
        val type = f["type"]?.asString ?: return@synchronized
        val p = f["payload"]?.takeIf { it.isJsonObject }?.asJsonObject ?: JsonObject()
        try {
            if (type == "auth") {
                val s = p["token"]?.asString?.let { Db.session(it) }
                if (s == null) {
                    webSocket.send(Hub.frame("auth_error", j("message" to "登录已过期")))
                    webSocket.close(4001, "unauthorized")
                    return@synchronized
                }
                val wasOnline = Hub.online(s.userId)
                Hub.socks[webSocket] = s
                webSocket.send(Hub.frame("auth_success", j("userId" to s.userId)))
                if (!wasOnline) Hub.presence(s.userId)
                return@synchronized
            }
            val s = Hub.socks[webSocket]
            if (s == null) { webSocket.send(Hub.frame("error", j("message" to "未登录", "type" to type))); return@synchronized }
            val h = socketHandlers[type]
            if (h != null) h(s.userId, p, webSocket) else if (type.startsWith("call_")) relayCallSignal(s.userId, type, p)
        } catch (e: Exception) {
            webSocket.send(Hub.frame("error", j("message" to (e.message ?: e.toString()), "type" to type)))
        }
    } }

    private fun gone(ws: WebSocket) { synchronized(Db) { Hub.socks.remove(ws)?.let { Hub.presence(it.userId) } } }
    override fun onClosing(webSocket: WebSocket, code: Int, reason: String) { webSocket.close(1000, null); gone(webSocket) }
    override fun onClosed(webSocket: WebSocket, code: Int, reason: String) { gone(webSocket) }
    override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) { gone(webSocket) }
}
