// Stand-in for the app's backend (it does not exist here): calls (create, accept/decline/end, participants,
// ICE servers, history, stats) and their signalling relayed between the parties' sockets as call_* frames.
package com.obrevia.stub

import com.google.gson.JsonObject

private fun participantJson(c: Call, u: Int) = j("userId" to u, "userName" to Db.users[u]?.name, "avatar" to Db.users[u]?.avatar,
    "status" to when { u in c.joined -> if (c.endMs != null) "left" else "joined"; u in c.declined -> "declined"; else -> "invited" })

fun callJson(c: Call, uid: Int): JsonObject {
    val caller = Db.users[c.callerId]; val target = c.callees.firstOrNull()
    return j("id" to c.id, "conversationId" to c.convId, "callerId" to c.callerId, "callerName" to caller?.name, "callerAvatar" to caller?.avatar,
        "type" to c.type, "direction" to if (uid == c.callerId) "outgoing" else "incoming", "duration" to c.duration,
        "startTime" to c.startMs?.let { iso(it) }, "endTime" to c.endMs?.let { iso(it) }, "status" to c.status, "targetUserId" to target,
        "targetUserName" to target?.let { Db.users[it]?.name }, "participants" to c.parties.map { participantJson(c, it) }, "createdAt" to c.createdAt)
}

private fun call(uid: Int, id: Int?) = Db.calls[id ?: -1]?.takeIf { uid in it.parties } ?: fail("通话不存在", 404)

/** accept / decline / end of a call by [uid], told to the other parties as call_accepted / call_declined / call_ended. */
fun callAction(uid: Int, id: Int?, action: String) {
    val c = call(uid, id)
    val live = c.status == "ringing" || c.status == "ongoing"
    when (action) {
        "accept" -> {
            if (!live) fail("通话已结束")
            if (uid == c.callerId || uid in c.joined) return
            c.joined += uid
            if (c.status == "ringing") { c.status = "ongoing"; c.startMs = System.currentTimeMillis() }
            Hub.send(c.joined - uid, "call_accepted", j("callId" to c.id, "acceptedBy" to uid, "conversationId" to c.convId))
        }
        "decline", "reject" -> {
            if (!live || uid == c.callerId) return
            c.declined += uid
            if (c.status == "ringing" && c.callees.all { it in c.declined }) { c.status = "declined"; c.endMs = System.currentTimeMillis() }
            Hub.send(c.callerId, "call_declined", j("callId" to c.id, "declinedBy" to uid, "conversationId" to c.convId))
        }
        "end", "hangup", "cancel" -> {
            if (!live) return
            c.status = if (c.status == "ringing") "missed" else "ended"
            c.endMs = System.currentTimeMillis()
            Hub.send(c.parties - uid, "call_ended", j("callId" to c.id, "endedBy" to uid, "conversationId" to c.convId, "duration" to c.duration))
        }
        else -> fail("未知操作 $action")
    }
}

fun callProcs() {
    proc("calls.create") {
        val conv = Db.conv(uid, int("conversationId"))
        val callees = intOrNull("targetUserId")?.let { t -> if (t !in conv.members || t == uid) fail("对方不在该会话中"); listOf(t) } ?: (conv.members - uid)
        if (callees.isEmpty()) fail("没有可呼叫的成员")
        if (conv.type == "private" && uid in Db.user(callees.first()).blocked) fail("对方拒绝了你的通话", 403)
        val c = Call(Db.id(), conv.id, uid, if (strOrNull("type") == "video") "video" else "audio", callees)
        Db.calls[c.id] = c
        Hub.send(callees, "call_incoming", j("callId" to c.id, "conversationId" to conv.id, "callType" to c.type, "callerId" to uid,
            "callerName" to me.name, "callerAvatar" to me.avatar))
        j("id" to c.id, "callId" to c.id)
    }
    proc("calls.update") { callAction(uid, int("callId"), str("action")); OK }
    proc("calls.history") {
        val cid = intOrNull("conversationId")
        Db.calls.values.filter { uid in it.parties && (cid == null || it.convId == cid) }.sortedByDescending { it.id }
            .take(intOrNull("limit") ?: 20).map { callJson(it, uid) }
    }
    proc("calls.getCall") { callJson(call(uid, int("callId")), uid) }
    proc("calls.participants") { call(uid, int("callId")).let { c -> c.parties.map { participantJson(c, it) } } }
    // The ICE list in this stub is always a single public STUN server, with no TURN entry or
    // credentials, whatever the call.
    proc("calls.iceServers") { listOf(j("urls" to listOf("stun:stun.l.google.com:19302"))) }
    proc("calls.stats") {
        val mine = Db.calls.values.filter { uid in it.parties }
        j("totalCalls" to mine.size, "outgoing" to mine.count { it.callerId == uid }, "incoming" to mine.count { it.callerId != uid },
            "missed" to mine.count { it.status == "missed" || it.status == "declined" }, "videoCalls" to mine.count { it.type == "video" },
            "audioCalls" to mine.count { it.type == "audio" }, "totalDuration" to mine.sumOf { it.duration })
    }

    onSocket("call_accept") { uid, p, _ -> callAction(uid, p["callId"]?.asInt, "accept") }
    onSocket("call_decline") { uid, p, _ -> callAction(uid, p["callId"]?.asInt, "decline") }
    onSocket("call_end") { uid, p, _ -> callAction(uid, p["callId"]?.asInt, "end") }
}

/** call_offer, call_answer, call_ice and any other call_* frame from [uid]: relayed with fromUserId to the
 *  addressed party (toUserId / targetUserId) or else to every other party of the call. */
fun relayCallSignal(uid: Int, type: String, p: JsonObject) {
    val c = call(uid, p["callId"]?.asInt)
    val to = (p["toUserId"] ?: p["targetUserId"])?.asInt?.takeIf { it in c.parties }
    val out = p.deepCopy().apply { addProperty("fromUserId", uid) }
    Hub.send(to?.let { listOf(it) } ?: (c.parties - uid), type, out)
}
