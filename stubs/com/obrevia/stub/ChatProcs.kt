// Stand-in for the app's backend (it does not exist here): conversations, messages, scheduled messages,
// favourites, and the chat frames of the socket (typing, message_send, message_read, ping).
package com.obrevia.stub

import com.google.gson.JsonArray
import com.google.gson.JsonObject

fun privateConv(a: Int, b: Int): Conv = Db.convs.values.firstOrNull { it.type == "private" && it.members.toSet() == setOf(a, b) }
    ?: Conv(Db.id(), "private", null).also { it.join(a); it.join(b); Db.convs[it.id] = it }

/** A new message in [c] from [uid] built from the input keys of messages.send / the message_send frame. */
private fun sendFrom(x: Ctx, uid: Int, c: Conv, clientId: String?): Msg {
    c.msgs.firstOrNull { clientId != null && it.senderId == uid && it.clientMessageId == clientId }?.let { return it }
    val type = x.strOrNull("type") ?: "text"
    val content = x.strOrNull("content")
    if (type == "text" && content.isNullOrBlank()) fail("消息内容不能为空")
    if (type != "text" && content.isNullOrBlank() && x.strOrNull("fileUrl").isNullOrBlank()) fail("缺少文件")
    val reply = x.intOrNull("replyToId")?.let { Db.msg(uid, it).takeIf { m -> m.convId == c.id } ?: fail("引用的消息不存在") }
    val root = x.intOrNull("threadRootId")?.let { Db.msg(uid, it).takeIf { m -> m.convId == c.id } ?: fail("话题不存在") }
    return Db.post(c, uid, type, content) {
        fileUrl = x.strOrNull("fileUrl"); fileName = x.strOrNull("fileName"); fileSize = x.intOrNull("fileSize")
        fileMimeType = x.strOrNull("fileMimeType"); replyToId = reply?.id; threadRootId = root?.id; clientMessageId = clientId
    }
}

/** [uid] has read [c] up to [seq]: receipts recorded and the other members told ("read"). */
fun readUpTo(c: Conv, uid: Int, seq: Int) {
    val st = c.st(uid)
    val newly = c.msgs.filter { it.seq <= seq && it.senderId != uid && uid !in it.readBy && Db.visible(it, uid) }
    newly.forEach { it.readBy[uid] = now(); it.deliveredTo += uid }
    st.readSeq = maxOf(st.readSeq, seq)
    if (newly.isNotEmpty()) Hub.send(c.members - uid, "read",
        j("conversationId" to c.id, "readBy" to uid, "userId" to uid, "messageId" to newly.last().id, "lastReadSeq" to st.readSeq))
}

private fun mine(uid: Int, id: Int?, adminToo: Boolean = false): Msg {
    val m = Db.msg(uid, id)
    val c = Db.convs[m.convId]!!
    if (m.senderId != uid && !(adminToo && c.type == "group" && c.isAdmin(uid))) fail("只能操作自己的消息", 403)
    return m
}

private fun others(m: Msg, uid: Int) = Db.convs[m.convId]!!.members - uid

fun schedJson(s: Sched) = j("id" to s.id, "conversationId" to s.convId, "type" to s.type, "content" to s.content,
    "scheduledAt" to s.scheduledAt, "status" to s.status, "createdAt" to s.createdAt,
    "conversationName" to Db.convs[s.convId]?.let { Db.convName(it, s.userId) })

fun cancelScheduled(uid: Int, id: Int): JsonObject {
    val s = Db.scheduled[id]?.takeIf { it.userId == uid && it.status == "pending" } ?: fail("定时消息不存在", 404)
    s.status = "cancelled"
    return OK
}

private fun forward(uid: Int, id: Int, target: Conv): Msg {
    val src = Db.msg(uid, id)
    if (src.revokedAt != null) fail("消息已撤回")
    return Db.post(target, uid, src.type, src.content) {
        fileUrl = src.fileUrl; fileName = src.fileName; fileSize = src.fileSize; fileMimeType = src.fileMimeType; forwardedFrom = src.id
    }
}

private fun exportText(c: Conv, uid: Int, format: String): Pair<String, String> {
    val rows = Db.visibleMsgs(c, uid).map { m -> Triple(m, Db.users[m.senderId]?.name ?: "?", if (m.revokedAt != null) "消息已撤回" else m.content ?: m.fileUrl ?: "") }
    fun esc(s: String) = s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
    return when (format) {
        "json" -> gson.toJson(JsonArray().apply { rows.forEach { add(Db.msgJson(it.first, uid)) } }) to "application/json"
        "csv" -> (listOf("time,sender,type,content") + rows.map { (m, s, t) -> listOf(m.createdAt, s, m.type, t).joinToString(",") { "\"" + it.replace("\"", "\"\"") + "\"" } })
            .joinToString("\n") to "text/csv"
        "html" -> ("<html><body><h1>${esc(Db.convName(c, uid) ?: "")}</h1>" + rows.joinToString("") { (m, s, t) -> "<p>[${m.createdAt}] <b>${esc(s)}</b>: ${esc(t)}</p>" } + "</body></html>") to "text/html"
        else -> rows.joinToString("\n") { (m, s, t) -> "[${m.createdAt}] $s: $t" } to "text/plain"
    }
}

fun chatProcs() {
    proc("conversations.list") {
        Db.convs.values.filter { !it.dissolved && uid in it.members && !it.st(uid).hidden }
            .sortedWith(compareByDescending<Conv> { it.st(uid).pinned }.thenByDescending { it.lastAt }).map { Db.convJson(it, uid) }
    }
    proc("conversations.getById") { Db.convJson(Db.conv(uid, int("conversationId")), uid) }
    proc("conversations.create") {
        val ids = ints("memberIds").filter { it != uid }.distinct().onEach { Db.user(it) }
        val c = if ((strOrNull("type") ?: "private") == "private") privateConv(uid, ids.singleOrNull() ?: fail("私聊需要指定一个对方用户"))
        else newGroup(uid, strOrNull("name"), ids, null)
        c.st(uid).hidden = false
        j("conversationId" to c.id, "id" to c.id)
    }
    proc("conversations.deleteForUser") { Db.conv(uid, int("conversationId")).let { it.st(uid).hidden = true; it.st(uid).clearedSeq = it.seq }; OK }
    proc("conversations.setPinned") { Db.conv(uid, int("conversationId")).st(uid).pinned = bool("isPinned") ?: bool("pinned") ?: true; OK }
    proc("conversations.setMuted") { Db.conv(uid, int("conversationId")).st(uid).muted = bool("muted") ?: true; OK }
    proc("conversations.clearHistory") { Db.conv(uid, int("conversationId")).let { it.st(uid).clearedSeq = it.seq }; OK }
    proc("conversations.markRead") { Db.conv(uid, int("conversationId")).let { readUpTo(it, uid, it.seq) }; OK }
    proc("conversations.setNotifyMode") { Db.conv(uid, int("conversationId")).st(uid).notifyMode = str("notifyMode"); OK }
    proc("conversations.setDisappearing") { Db.conv(uid, int("conversationId")).ttl = intOrNull("ttl")?.takeIf { it > 0 }; OK }
    proc("conversations.getDisappearing") { j("ttl" to Db.conv(uid, int("conversationId")).ttl) }

    proc("messages.list") {
        val vis = Db.visibleMsgs(Db.conv(uid, int("conversationId")), uid)
        val end = (vis.size - (intOrNull("offset") ?: 0)).coerceAtLeast(0)
        vis.subList((end - (intOrNull("limit") ?: 50)).coerceAtLeast(0), end).map { Db.msgJson(it, uid) }
    }
    proc("messages.send") {
        val m = sendFrom(this, uid, Db.conv(uid, int("conversationId")), strOrNull("clientMessageId"))
        j("messageId" to m.id, "id" to m.id, "conversationId" to m.convId, "seq" to m.seq, "serverMsgId" to "srv-${m.id}", "createdAt" to m.createdAt)
    }
    proc("messages.edit") {
        val m = mine(uid, int("messageId"))
        if (m.revokedAt != null) fail("消息已撤回")
        m.content = str("content").ifBlank { fail("消息内容不能为空") }; m.editedAt = now(); m.updatedAt = m.editedAt!!
        Hub.send(others(m, uid), "message_edited", j("messageId" to m.id, "conversationId" to m.convId, "newContent" to m.content, "editedAt" to m.editedAt))
        OK
    }
    proc("messages.revoke") {
        val m = mine(uid, int("messageId"), adminToo = true)
        m.revokedAt = now(); m.content = null; m.fileUrl = null
        Hub.send(others(m, uid), "message_revoked", j("messageId" to m.id, "conversationId" to m.convId, "revokedBy" to uid))
        OK
    }
    proc("messages.deleteForEveryone") {
        val m = mine(uid, int("messageId"), adminToo = true)
        m.deleted = true; Db.convs[m.convId]!!.pinnedMsgs -= m.id
        Hub.send(others(m, uid), "message_deleted", j("messageId" to m.id, "conversationId" to m.convId))
        OK
    }
    proc("messages.batchDelete") { ints("messageIds").forEach { Db.msg(uid, it).hiddenFor += uid }; OK }
    proc("messages.forward") { j("success" to true, "messageId" to forward(uid, int("messageId"), Db.conv(uid, int("targetConversationId"))).id) }
    proc("messages.batchForward") {
        val target = Db.conv(uid, int("targetConversationId"))
        j("success" to true, "messageIds" to ints("messageIds").map { forward(uid, it, target).id })
    }
    for (pin in listOf(true, false)) proc(if (pin) "messages.pin" else "messages.unpin") {
        val c = Db.conv(uid, int("conversationId"))
        val m = Db.msg(uid, int("messageId")).takeIf { it.convId == c.id } ?: fail("消息不存在", 404)
        if (pin && m.id !in c.pinnedMsgs) c.pinnedMsgs += m.id
        if (!pin) c.pinnedMsgs -= m.id
        Hub.send(c.members - uid, if (pin) "message_pinned" else "message_unpinned", j("messageId" to m.id, "conversationId" to c.id, "userId" to uid))
        OK
    }
    proc("messages.search") {
        val kw = str("keyword").trim()
        val convs = intOrNull("conversationId")?.let { listOf(Db.conv(uid, it)) } ?: Db.convs.values.filter { !it.dissolved && uid in it.members }
        convs.flatMap { Db.visibleMsgs(it, uid) }.filter { it.revokedAt == null && (it.content ?: "").contains(kw, ignoreCase = true) }
            .sortedByDescending { it.id }.take(intOrNull("limit") ?: 50).map { Db.msgJson(it, uid) }
    }
    for (add in listOf(true, false)) proc(if (add) "messages.addReaction" else "messages.removeReaction") {
        val m = Db.msg(uid, int("messageId")); val emoji = str("emoji")
        val set = m.reactions.getOrPut(emoji) { LinkedHashSet() }
        if (if (add) set.add(uid) else set.remove(uid))
            Hub.send(others(m, uid), "reaction", j("messageId" to m.id, "conversationId" to m.convId, "userId" to uid, "emoji" to emoji, "action" to if (add) "add" else "remove"))
        if (set.isEmpty()) m.reactions.remove(emoji)
        OK
    }
    proc("messages.getReactions") {
        Db.msg(uid, int("messageId")).reactions.map { (e, us) -> j("emoji" to e, "count" to us.size, "userIds" to us.toList(), "reacted" to (uid in us)) }
    }
    proc("messages.readReceipts") {
        val m = Db.msg(uid, int("messageId"))
        m.readBy.filterKeys { it != m.senderId }.map { (u, at) -> j("messageId" to m.id, "userId" to u, "userName" to Db.users[u]?.name, "readAt" to at) }
    }
    proc("messages.recordReadReceipts") { ints("messageIds").map { Db.msg(uid, it) }.forEach { readUpTo(Db.convs[it.convId]!!, uid, it.seq) }; OK }
    proc("messages.ack") { ints("messageIds").forEach { id -> Db.msgs[id]?.takeIf { Db.visible(it, uid) && it.senderId != uid }?.deliveredTo?.add(uid) }; OK }
    proc("messages.threadMessages") {
        val root = Db.msg(uid, int("threadRootId"))
        Db.visibleMsgs(Db.convs[root.convId]!!, uid).filter { it.threadRootId == root.id }
            .drop(intOrNull("offset") ?: 0).take(intOrNull("limit") ?: 50).map { Db.msgJson(it, uid) }
    }
    proc("messages.threadReply") {
        val m = sendFrom(this, uid, Db.conv(uid, int("conversationId")), null)
        j("messageId" to m.id, "id" to m.id)
    }
    proc("messages.sync") {
        Db.visibleMsgs(Db.conv(uid, int("conversationId")), uid).filter { it.seq > (intOrNull("sinceSeq") ?: 0) }
            .take(intOrNull("limit") ?: 100).map { Db.msgJson(it, uid) }
    }
    // Translation always fails with status 503 in this stub, whatever message or language is asked
    // for.
    proc("messages.translate") { fail("翻译服务不可用", 503) }
    proc("messages.scheduleMessage") {
        val c = Db.conv(uid, int("conversationId"))
        val s = Sched(Db.id(), uid, c.id, strOrNull("type") ?: "text", str("content").ifBlank { fail("消息内容不能为空") }, str("scheduledAt"))
        if (s.dueMs == null) fail("定时时间格式无效")
        Db.scheduled[s.id] = s
        j("success" to true, "id" to s.id)
    }
    proc("messages.scheduledList") { Db.scheduled.values.filter { it.userId == uid && it.status == "pending" }.map { schedJson(it) } }
    proc("messages.cancelScheduled") { cancelScheduled(uid, int("id")) }
    proc("messages.exportChat") {
        val c = Db.conv(uid, int("conversationId")); val format = strOrNull("format") ?: "text"
        val (data, mime) = exportText(c, uid, format)
        j("data" to data, "mimeType" to mime, "format" to format, "fileName" to "chat-${c.id}." + mapOf("json" to "json", "csv" to "csv", "html" to "html").getOrDefault(format, "txt"))
    }
    proc("messages.addFavorite") {
        val m = Db.msg(uid, int("messageId"))
        if (Db.favs.none { it.userId == uid && it.messageId == m.id }) Db.favs += Fav(uid, m.id, m.convId, strOrNull("note"))
        OK
    }
    proc("messages.removeFavorite") { Db.favs.removeAll { it.userId == uid && it.messageId == int("messageId") }; OK }
    proc("messages.favoritesList") {
        Db.favs.filter { it.userId == uid }.reversed().drop(intOrNull("offset") ?: 0).take(intOrNull("limit") ?: 100).mapNotNull { f ->
            val m = Db.msgs[f.messageId]?.takeIf { !it.deleted } ?: return@mapNotNull null
            j("messageId" to m.id, "conversationId" to m.convId, "conversationName" to Db.convs[m.convId]?.let { Db.convName(it, uid) },
                "content" to (m.content ?: m.fileName ?: Db.preview(m)), "type" to m.type, "fileUrl" to m.fileUrl, "senderId" to m.senderId,
                "senderName" to Db.users[m.senderId]?.name, "note" to f.note, "createdAt" to f.createdAt)
        }
    }

    onSocket("ping") { _, _, ws -> ws.send(Hub.frame("pong", JsonObject())) }
    onSocket("typing") { uid, p, _ ->
        val c = Db.conv(uid, p["conversationId"]?.asInt)
        Hub.send(c.members - uid, "typing", j("conversationId" to c.id, "userId" to uid, "userName" to Db.users[uid]?.name))
    }
    onSocket("message_send") { uid, p, ws ->
        val clientId = p["clientMsgId"]?.asString
        val m = sendFrom(Ctx(p, null), uid, Db.conv(uid, p["conversationId"]?.asInt), clientId)
        ws.send(Hub.frame("message_ack", j("clientMsgId" to clientId, "serverMsgId" to "srv-${m.id}", "messageId" to m.id, "seq" to m.seq)))
    }
    onSocket("message_read") { uid, p, _ ->
        val m = Db.msg(uid, p["messageId"]?.asInt)
        readUpTo(Db.convs[m.convId]!!, uid, m.seq)
    }
}
