// Stand-in for the app's backend (it does not exist here): users lookup, contacts, friend requests,
// blocking, location, and moments (post, feed of own and friends' moments, like, comment).
package com.obrevia.stub

import kotlin.math.cos
import kotlin.math.sqrt

private fun befriend(a: Account, b: Account) { val t = now(); a.contacts.putIfAbsent(b.id, t); b.contacts.putIfAbsent(a.id, t) }

private fun requestJson(r: FriendReq) = j("id" to r.id, "requestId" to r.id, "fromUserId" to r.from, "toUserId" to r.to,
    "fromUser" to Db.userJson(Db.user(r.from)), "message" to r.message, "status" to r.status, "createdAt" to r.createdAt)

private fun digits(p: String) = p.filter { it.isDigit() }.removePrefix("86").takeLast(11)

private fun distance(a: Account, b: Account): Double? {
    val (la, lo, lb, lob) = listOf(a.lat ?: return null, a.lon ?: return null, b.lat ?: return null, b.lon ?: return null)
    val x = Math.toRadians(lob - lo) * cos(Math.toRadians((la + lb) / 2)); val y = Math.toRadians(lb - la)
    return sqrt(x * x + y * y) * 6_371_000
}

fun momentVisible(m: Moment, uid: Int) = m.authorId == uid || (m.visibility != "private" && uid in Db.user(m.authorId).contacts)

fun momentJson(m: Moment, uid: Int): com.google.gson.JsonObject {
    val a = Db.user(m.authorId)
    return j("id" to m.id, "authorId" to a.id, "userId" to a.id, "authorName" to a.name, "authorAvatar" to a.avatar, "content" to m.content,
        "images" to m.images, "videos" to m.videos, "visibility" to m.visibility, "location" to m.location, "isLiked" to (uid in m.likes),
        "likeCount" to m.likes.size, "commentCount" to m.comments.size, "createdAt" to m.createdAt,
        "likes" to m.likes.map { j("userId" to it, "userName" to Db.users[it]?.name) },
        "comments" to m.comments.map { j("id" to it.id, "userId" to it.userId, "userName" to Db.users[it.userId]?.name,
            "content" to it.content, "replyToId" to it.replyToId, "createdAt" to it.createdAt) })
}

private fun moment(uid: Int, id: Int?) = Db.moments[id ?: -1]?.takeIf { momentVisible(it, uid) } ?: fail("动态不存在", 404)

fun socialProcs() {
    proc("contacts.list") { me.contacts.keys.mapNotNull { Db.users[it] }.map { Db.contactJson(me, it) } }
    proc("contacts.add") {
        val other = Db.user(int("contactId"))
        if (other.id == uid) fail("不能添加自己")
        if (uid in other.blocked) fail("对方拒绝添加", 403)
        befriend(me, other)
        Hub.send(other.id, "friend_request_accepted", j("userId" to uid, "user" to Db.userJson(me)))
        OK
    }
    proc("contacts.delete") {
        val other = Db.user(int("contactId"))
        me.contacts.remove(other.id); other.contacts.remove(uid)
        OK
    }
    proc("contacts.block") { me.blocked += Db.user(int("contactId")).id; OK }
    proc("contacts.unblock") { me.blocked -= int("contactId"); OK }
    proc("contacts.blockedList") { me.blocked.mapNotNull { Db.users[it] }.map { Db.userJson(it) } }
    proc("contacts.sendFriendRequest") {
        val to = Db.user(int("toUserId"))
        if (to.id == uid) fail("不能添加自己")
        if (to.id in me.contacts) fail("你们已经是好友")
        if (uid in to.blocked) fail("对方拒绝接收好友请求", 403)
        val r = Db.requests.values.firstOrNull { it.from == uid && it.to == to.id && it.status == "pending" }
            ?.apply { message = strOrNull("message"); createdAt = now() }
            ?: FriendReq(Db.id(), uid, to.id, strOrNull("message")).also { Db.requests[it.id] = it }
        Hub.send(to.id, "friend_request", requestJson(r))
        j("success" to true, "requestId" to r.id)
    }
    proc("contacts.getFriendRequests") { Db.requests.values.filter { it.to == uid && it.status == "pending" }.map { requestJson(it) } }
    proc("contacts.getPendingCount") { Db.requests.values.count { it.to == uid && it.status == "pending" } }
    for (accept in listOf(true, false)) proc(if (accept) "contacts.acceptRequest" else "contacts.rejectRequest") {
        val r = Db.requests[int("requestId")]?.takeIf { it.to == uid && it.status == "pending" } ?: fail("好友请求不存在", 404)
        r.status = if (accept) "accepted" else "rejected"
        if (accept) {
            befriend(me, Db.user(r.from))
            Hub.send(r.from, "friend_request_accepted", j("requestId" to r.id, "userId" to uid, "contactId" to uid, "user" to Db.userJson(me)))
        }
        OK
    }
    proc("contacts.search") {
        val kw = str("keyword").trim()
        Db.users.values.filter { it.id != uid && (it.username.contains(kw, true) || it.nickname?.contains(kw, true) == true || it.openId == kw || it.phone == kw) }
            .take(50).map { Db.userJson(it) }
    }
    proc("contacts.getUserById") { Db.userJson(Db.user(int("userId"))) }
    proc("contacts.getUserByOpenId") { Db.users.values.firstOrNull { it.openId == str("openId").trim() }?.let { Db.userJson(it) } }
    proc("contacts.getPublicCardByOpenId") {
        val q = str("openId").trim()
        Db.users.values.firstOrNull { it.openId == q || it.phone == q || it.username.equals(q, true) }?.let { Db.userJson(it) }
    }
    proc("contacts.recommend") {
        Db.users.values.filter { it.id != uid && it.id !in me.contacts && it.id !in me.blocked && uid !in it.blocked }
            .sortedWith(compareByDescending<Account> { a -> a.contacts.keys.count { it in me.contacts } }.thenByDescending { it.id })
            .take(intOrNull("limit") ?: 10).map { Db.userJson(it) }
    }
    proc("contacts.nearby") {
        Db.users.values.filter { it.id != uid && it.lat != null && uid !in it.blocked }
            .sortedBy { distance(me, it) ?: Double.MAX_VALUE }.take(intOrNull("limit") ?: 20)
            .map { u -> Db.userJson(u).apply { distance(me, u)?.let { addProperty("distance", it.toInt()) } } }
    }
    proc("contacts.updateLocation") {
        me.lat = double("latitude") ?: fail("缺少参数 latitude"); me.lon = double("longitude") ?: fail("缺少参数 longitude")
        strOrNull("city")?.let { me.city = it }
        OK
    }
    proc("contacts.syncContacts") {
        val wanted = strs("phoneNumbers").map { digits(it) }.toSet()
        Db.users.values.filter { it.id != uid && it.phone != null && digits(it.phone!!) in wanted }.map { Db.userJson(it) }
    }

    proc("moments.list") {
        val page = (intOrNull("page") ?: 1).coerceAtLeast(1); val limit = intOrNull("limit") ?: 20
        Db.moments.values.filter { momentVisible(it, uid) }.sortedByDescending { it.id }.drop((page - 1) * limit).take(limit).map { momentJson(it, uid) }
    }
    proc("moments.create") {
        val content = strOrNull("content").orEmpty(); val images = strs("images"); val videos = strs("videos")
        if (content.isBlank() && images.isEmpty() && videos.isEmpty()) fail("内容、图片、视频至少需要一项")
        val visibility = strOrNull("visibility") ?: "public"
        if (visibility !in setOf("public", "friends", "private")) fail("可见范围无效")
        val m = Moment(Db.id(), uid, content, images, videos, visibility, strOrNull("location"))
        Db.moments[m.id] = m
        j("momentId" to m.id)
    }
    proc("moments.like") { moment(uid, int("momentId")).likes += uid; OK }
    proc("moments.unlike") { moment(uid, int("momentId")).likes -= uid; OK }
    proc("moments.comment") {
        val m = moment(uid, int("momentId"))
        val replyTo = intOrNull("replyToId")?.also { r -> if (m.comments.none { it.id == r }) fail("回复的评论不存在") }
        val c = Comment(Db.id(), uid, str("content").ifBlank { fail("评论内容不能为空") }, replyTo)
        m.comments += c
        j("commentId" to c.id)
    }
}
