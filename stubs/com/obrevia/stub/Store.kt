// Stand-in for the app's backend (it does not exist here): the in-memory state and its JSON forms.
package com.obrevia.stub

import com.google.gson.JsonObject
import java.security.SecureRandom
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter

private val fmt = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC)
fun now(): String = fmt.format(Instant.now())
fun iso(ms: Long): String = fmt.format(Instant.ofEpochMilli(ms))
val rnd = SecureRandom()
fun randomHex(bytes: Int = 24) = ByteArray(bytes).also { rnd.nextBytes(it) }.joinToString("") { "%02x".format(it) }
fun today(): LocalDate = LocalDate.now()

/** Epoch millis of a client time: ISO instant, local "yyyy-MM-ddTHH:mm[:ss]" / "yyyy-MM-dd HH:mm[:ss]", or millis. */
fun parseTime(s: String?): Long? {
    val t = s?.trim()?.takeIf { it.isNotEmpty() } ?: return null
    t.toLongOrNull()?.let { return it }
    runCatching { return Instant.parse(t).toEpochMilli() }
    runCatching { return LocalDateTime.parse(t.replace(' ', 'T').let { if (it.length == 16) "$it:00" else it }).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli() }
    runCatching { return LocalDate.parse(t).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli() }
    return null
}

class Account(val id: Int, var username: String, var password: String) {
    var nickname: String? = null; var email: String? = null; var phone: String? = null
    var avatar: String? = null; var bio: String? = null; var gender: String? = null; var region: String? = null
    val openId = (10_000_000 + id).toString()
    val createdAt = now(); var updatedAt = createdAt
    var mfaSecret: String? = null; var mfaEnabled = false; val backupCodes = mutableListOf<String>()
    var lat: Double? = null; var lon: Double? = null; var city: String? = null
    val blocked = LinkedHashSet<Int>()
    val contacts = LinkedHashMap<Int, String>() // contact's user id -> added at
    val drafts = LinkedHashMap<Int, Pair<String, String>>() // conversation id -> content, updated at
    val name: String get() = nickname?.takeIf { it.isNotBlank() } ?: username
}

class Session(var token: String, var refresh: String, val userId: Int, val deviceId: String, val deviceName: String, val deviceType: String) {
    var lastActiveAt = now()
}

class FriendReq(val id: Int, val from: Int, val to: Int, var message: String?) { var status = "pending"; var createdAt = now() }

class ConvState { var pinned = false; var muted = false; var notifyMode = "all"; var hidden = false; var clearedSeq = 0; var readSeq = 0 }
class Invite(val code: String, val expiresAtMs: Long, val maxUses: Int) { var uses = 0; var revoked = false }

class Conv(val id: Int, val type: String, var name: String?) {
    var ownerId: Int? = null
    val members = mutableListOf<Int>()
    val joinedAt = HashMap<Int, String>()
    val roles = HashMap<Int, String>()
    val mutedUntil = HashMap<Int, Long>()
    var description: String? = null; var avatar: String? = null
    var announcement: JsonObject? = null
    var inviteMode: String? = null; var joinApproval = false
    val invites = mutableListOf<Invite>()
    var ttl: Int? = null; var seq = 0; var dissolved = false
    val pinnedMsgs = mutableListOf<Int>()
    val msgs = mutableListOf<Msg>()
    val createdAt = now(); var lastAt = createdAt
    private val states = HashMap<Int, ConvState>()
    fun st(uid: Int) = states.getOrPut(uid) { ConvState() }
    fun role(uid: Int) = if (uid == ownerId) "owner" else roles[uid] ?: "member"
    fun isAdmin(uid: Int) = role(uid) != "member"
    fun join(uid: Int) { if (uid !in members) { members += uid; joinedAt[uid] = now(); st(uid).readSeq = seq } }
    fun drop(uid: Int) { members -= uid; roles -= uid; mutedUntil -= uid }
}

class Msg(val id: Int, val convId: Int, val senderId: Int, val type: String, var content: String?, val seq: Int) {
    var fileUrl: String? = null; var fileName: String? = null; var fileSize: Int? = null; var fileMimeType: String? = null
    var forwardedFrom: Int? = null; var threadRootId: Int? = null; var replyToId: Int? = null; var clientMessageId: String? = null
    var editedAt: String? = null; var revokedAt: String? = null; var expiresAtMs: Long? = null
    var deleted = false
    val hiddenFor = HashSet<Int>()
    val reactions = LinkedHashMap<String, LinkedHashSet<Int>>()
    val readBy = LinkedHashMap<Int, String>()
    val deliveredTo = HashSet<Int>()
    val createdAt = now(); var updatedAt = createdAt
}

class Sched(val id: Int, val userId: Int, val convId: Int, val type: String, val content: String, val scheduledAt: String) {
    val dueMs = parseTime(scheduledAt); var status = "pending"; val createdAt = now()
}
class Fav(val userId: Int, val messageId: Int, val convId: Int, val note: String?) { val createdAt = now() }
class JoinReq(val id: Int, val convId: Int, val userId: Int, val message: String?) { var status = "pending"; val createdAt = now() }
class Checkin(val groupId: Int, val userId: Int, val date: LocalDate, val note: String?) { val at = now() }
class Event(val id: Int, val groupId: Int, val creatorId: Int, val title: String, val startAt: String, val location: String?) {
    var description: String? = null; val rsvps = LinkedHashMap<Int, String>(); val createdAt = now()
}
class Task(val id: Int, val groupId: Int, val creatorId: Int, val title: String) {
    var description: String? = null; var status = "todo"; var assigneeId: Int? = null; var dueAt: String? = null; val createdAt = now()
}
class Comment(val id: Int, val userId: Int, val content: String, val replyToId: Int?) { val createdAt = now() }
class Moment(val id: Int, val authorId: Int, val content: String, val images: List<String>, val videos: List<String>, val visibility: String, val location: String?) {
    val likes = LinkedHashSet<Int>(); val comments = mutableListOf<Comment>(); val createdAt = now()
}
class Call(val id: Int, val convId: Int, val callerId: Int, val type: String, val callees: List<Int>) {
    var status = "ringing"; val createdAt = now(); val createdMs = System.currentTimeMillis()
    var startMs: Long? = null; var endMs: Long? = null
    val joined = LinkedHashSet<Int>(listOf(callerId)); val declined = HashSet<Int>()
    val parties get() = listOf(callerId) + callees
    val duration get() = startMs?.let { ((endMs ?: System.currentTimeMillis()) - it) / 1000 }?.toInt() ?: 0
}
class FileRec(val key: String, val ownerId: Int, val name: String, val mime: String, val bytes: ByteArray, val convId: Int?) { val id = Db.id(); val createdAt = now() }

object Db {
    private var nextId = 0
    fun id() = ++nextId
    val users = LinkedHashMap<Int, Account>()
    val sessions = mutableListOf<Session>()
    val smsCodes = HashMap<String, String>()
    val mfaPending = HashMap<String, Int>()
    val requests = LinkedHashMap<Int, FriendReq>()
    val convs = LinkedHashMap<Int, Conv>()
    val msgs = HashMap<Int, Msg>()
    val favs = mutableListOf<Fav>()
    val scheduled = LinkedHashMap<Int, Sched>()
    val joinReqs = LinkedHashMap<Int, JoinReq>()
    val checkins = mutableListOf<Checkin>()
    val events = LinkedHashMap<Int, Event>()
    val tasks = LinkedHashMap<Int, Task>()
    val moments = LinkedHashMap<Int, Moment>()
    val calls = LinkedHashMap<Int, Call>()
    val appeals = mutableListOf<JsonObject>()
    val files = HashMap<String, FileRec>()
    val uploads = HashMap<String, JsonObject>()

    fun session(token: String) = sessions.firstOrNull { it.token == token }
    fun user(id: Int?) = users[id ?: -1] ?: fail("用户不存在", 404)

    /** A new signed-in device for [a]: {app_session_id, refresh_token, user, deviceId}. */
    fun signIn(a: Account, c: Ctx): JsonObject {
        val s = Session(randomHex(), randomHex(), a.id, c.strOrNull("deviceId") ?: "dev-" + randomHex(6),
            c.strOrNull("deviceName") ?: "Android", c.strOrNull("deviceType") ?: "android")
        sessions += s
        return j("app_session_id" to s.token, "refresh_token" to s.refresh, "user" to userJson(a), "deviceId" to s.deviceId)
    }

    /** POST api/auth/refresh: rotates both tokens of the session holding [refreshToken]. */
    fun refresh(refreshToken: String?): JsonObject {
        val s = sessions.firstOrNull { it.refresh == refreshToken } ?: fail("refresh token 无效", 401)
        s.token = randomHex(); s.refresh = randomHex(); s.lastActiveAt = now()
        return j("app_session_id" to s.token, "refresh_token" to s.refresh)
    }

    fun endSession(s: Session) { sessions -= s; Hub.drop(s) }

    /** The conversation [id] when [uid] is one of its members. */
    fun conv(uid: Int, id: Int?): Conv = convs[id ?: -1]?.takeIf { !it.dissolved && uid in it.members } ?: fail("会话不存在", 404)

    fun visible(m: Msg, uid: Int) = !m.deleted && uid !in m.hiddenFor && (m.expiresAtMs ?: Long.MAX_VALUE) > System.currentTimeMillis() &&
        convs[m.convId]!!.let { uid in it.members && m.seq > it.st(uid).clearedSeq }

    fun msg(uid: Int, id: Int?): Msg = msgs[id ?: -1]?.takeIf { visible(it, uid) } ?: fail("消息不存在", 404)
    fun visibleMsgs(c: Conv, uid: Int) = c.msgs.filter { visible(it, uid) }

    /** Stores a message in [c] from [sender] and delivers it to the other members' sockets. */
    fun post(c: Conv, sender: Int, type: String, content: String?, init: Msg.() -> Unit = {}): Msg {
        if (c.type == "private") c.members.firstOrNull { it != sender }?.let { if (sender in user(it).blocked) fail("对方已拒收你的消息", 403) }
        if ((c.mutedUntil[sender] ?: 0) > System.currentTimeMillis()) fail("你已被禁言", 403)
        val m = Msg(id(), c.id, sender, type, content, ++c.seq).apply(init)
        c.ttl?.let { m.expiresAtMs = System.currentTimeMillis() + it * 1000L }
        c.msgs += m; msgs[m.id] = m; c.lastAt = m.createdAt
        c.members.forEach { c.st(it).hidden = false }
        c.st(sender).readSeq = m.seq
        user(sender).drafts.remove(c.id)
        for (uid in c.members) if (uid != sender) Hub.send(uid, "message_deliver", j("message" to msgJson(m, uid)))
        return m
    }

    /** Scheduled messages that are due go out; calls unanswered for 60 s become missed. */
    fun tick() {
        val t = System.currentTimeMillis()
        scheduled.values.filter { it.status == "pending" && (it.dueMs ?: Long.MAX_VALUE) <= t }.forEach { s ->
            s.status = "sent"
            runCatching { post(conv(s.userId, s.convId), s.userId, s.type, s.content) }.onFailure { s.status = "failed" }
        }
        calls.values.filter { it.status == "ringing" && t - it.createdMs > 60_000 }.forEach { c ->
            c.status = "missed"; c.endMs = t
            Hub.send(c.parties, "call_missed", j("callId" to c.id, "conversationId" to c.convId))
        }
    }

    fun userJson(a: Account) = j(
        "id" to a.id, "openId" to a.openId, "username" to a.username, "nickname" to a.nickname, "name" to a.name,
        "avatar" to a.avatar, "avatarUrl" to a.avatar, "bio" to a.bio, "online" to Hub.online(a.id), "phone" to a.phone,
        "phoneNumber" to (a.phone ?: ""), "email" to a.email, "gender" to a.gender, "region" to a.region, "city" to (a.city ?: a.region),
        "created_at" to a.createdAt, "updated_at" to a.updatedAt, "level" to 1, "exp" to 0, "vipLevel" to 0)

    fun contactJson(owner: Account, other: Account) = j(
        "id" to other.id, "userId" to owner.id, "contactId" to other.id, "user" to userJson(other), "tags" to emptyList<String>(),
        "isBlocked" to (other.id in owner.blocked), "username" to other.username, "avatar" to other.avatar, "avatarUrl" to other.avatar,
        "phone" to other.phone, "online" to Hub.online(other.id), "createdAt" to owner.contacts[other.id])

    fun status(m: Msg, viewer: Int) = when {
        m.revokedAt != null -> "revoked"
        viewer != m.senderId -> if (viewer in m.readBy) "read" else "delivered"
        m.readBy.keys.any { it != m.senderId } -> "read"
        m.deliveredTo.isNotEmpty() -> "delivered"
        else -> "sent"
    }

    fun msgJson(m: Msg, viewer: Int): JsonObject {
        val s = users[m.senderId]
        return j("id" to m.id, "conversationId" to m.convId, "senderId" to m.senderId, "type" to m.type, "content" to m.content,
            "fileUrl" to m.fileUrl, "fileName" to m.fileName, "fileSize" to m.fileSize, "fileMimeType" to m.fileMimeType,
            "status" to status(m, viewer), "forwardedFromMessageId" to m.forwardedFrom, "editedAt" to m.editedAt,
            "revokedAt" to m.revokedAt, "expiresAt" to m.expiresAtMs?.let { iso(it) }, "threadRootId" to m.threadRootId,
            "threadCount" to msgs.values.count { it.threadRootId == m.id && !it.deleted }, "createdAt" to m.createdAt,
            "updatedAt" to m.updatedAt, "serverMsgId" to "srv-${m.id}", "clientMessageId" to m.clientMessageId, "seq" to m.seq,
            "senderName" to s?.name, "senderAvatar" to s?.avatar, "readCount" to m.readBy.keys.count { it != m.senderId },
            "replyToId" to m.replyToId)
    }

    fun preview(m: Msg) = when {
        m.revokedAt != null -> "消息已撤回"
        m.type == "text" -> m.content ?: ""
        else -> mapOf("image" to "[图片]", "file" to "[文件]", "voice" to "[语音]", "video" to "[视频]", "location" to "[位置]").getOrDefault(m.type, m.content ?: "[${m.type}]")
    }

    fun convName(c: Conv, uid: Int) = if (c.type == "group") c.name else c.members.firstOrNull { it != uid }?.let { users[it]?.name } ?: c.name

    fun convJson(c: Conv, uid: Int): JsonObject {
        val st = c.st(uid); val vis = visibleMsgs(c, uid); val last = vis.lastOrNull()
        val peer = if (c.type == "private") c.members.firstOrNull { it != uid } else null
        return j("id" to c.id, "type" to c.type, "name" to convName(c, uid), "avatar" to (if (peer != null) users[peer]?.avatar else c.avatar),
            "lastMessage" to last?.let { preview(it) }, "lastMessageAt" to (last?.createdAt ?: c.lastAt),
            "unreadCount" to vis.count { it.seq > st.readSeq && it.senderId != uid }, "isPinned" to st.pinned, "isMuted" to st.muted,
            "notifyMode" to st.notifyMode, "peerUserId" to peer, "memberIds" to c.members, "memberCount" to c.members.size,
            "ttl" to c.ttl, "pinnedMessageIds" to c.pinnedMsgs, "createdAt" to c.createdAt, "updatedAt" to c.lastAt)
    }
}
