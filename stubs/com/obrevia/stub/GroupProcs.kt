// Stand-in for the app's backend (it does not exist here): groups (a group is a conversation of type "group",
// its id the conversation id): members and roles, announcement, invite links and join requests,
// daily check-in and ranking, events and RSVP, tasks.
package com.obrevia.stub

import com.google.gson.JsonObject

fun newGroup(owner: Int, name: String?, memberIds: List<Int>, description: String?): Conv {
    val c = Conv(Db.id(), "group", null)
    c.ownerId = owner; c.description = description
    (listOf(owner) + memberIds).distinct().forEach { Db.user(it); c.join(it) }
    c.name = name?.trim()?.takeIf { it.isNotEmpty() } ?: c.members.take(3).joinToString("、") { Db.user(it).name }
    Db.convs[c.id] = c
    return c
}

private fun group(uid: Int, id: Int?): Conv = Db.conv(uid, id).takeIf { it.type == "group" } ?: fail("群组不存在", 404)
private fun admin(uid: Int, id: Int?): Conv = group(uid, id).also { if (!it.isAdmin(uid)) fail("需要群主或管理员权限", 403) }
private fun owner(uid: Int, id: Int?): Conv = group(uid, id).also { if (it.ownerId != uid) fail("只有群主可以操作", 403) }
private fun Ctx.groupOf() = group(uid, intOrNull("groupId") ?: intOrNull("conversationId"))

private fun groupJson(c: Conv, uid: Int) = j("id" to c.id, "conversationId" to c.id, "name" to c.name, "avatar" to c.avatar,
    "description" to c.description, "ownerId" to c.ownerId, "memberCount" to c.members.size, "inviteMode" to (c.inviteMode ?: "all"),
    "joinApproval" to c.joinApproval, "myRole" to c.role(uid), "announcement" to c.announcement?.get("content"), "createdAt" to c.createdAt)

private fun memberJson(c: Conv, u: Int) = j("userId" to u, "user" to Db.userJson(Db.user(u)), "role" to c.role(u),
    "joinedAt" to c.joinedAt[u], "mutedUntil" to c.mutedUntil[u]?.takeIf { it > System.currentTimeMillis() }?.let { iso(it) })

private fun activeInvite(c: Conv) = c.invites.lastOrNull { !it.revoked && it.expiresAtMs > System.currentTimeMillis() && (it.maxUses <= 0 || it.uses < it.maxUses) }

private fun inviteJson(i: Invite) = j("code" to i.code, "link" to "imchat://group/${i.code}", "expiresAt" to iso(i.expiresAtMs), "maxUses" to i.maxUses.toString(), "uses" to i.uses.toString())

private fun eventJson(e: Event, uid: Int) = j("id" to e.id, "groupId" to e.groupId, "conversationId" to e.groupId, "title" to e.title,
    "description" to e.description, "startAt" to e.startAt, "location" to e.location, "creatorId" to e.creatorId,
    "creatorName" to Db.users[e.creatorId]?.name, "goingCount" to e.rsvps.values.count { it == "going" }, "myStatus" to e.rsvps[uid],
    "rsvps" to e.rsvps.map { (u, s) -> j("userId" to u, "userName" to Db.users[u]?.name, "status" to s) }, "createdAt" to e.createdAt)

private fun taskJson(t: Task) = j("id" to t.id, "groupId" to t.groupId, "title" to t.title, "description" to t.description, "status" to t.status,
    "assigneeId" to t.assigneeId, "assigneeName" to t.assigneeId?.let { Db.users[it]?.name }, "dueAt" to t.dueAt, "creatorId" to t.creatorId, "createdAt" to t.createdAt)

private fun addMember(c: Conv, uid: Int) {
    if (uid in c.members) fail("已在群中")
    c.join(Db.user(uid).id)
}

fun groupProcs() {
    proc("groups.create") {
        val c = newGroup(uid, str("name"), ints("memberIds").filter { it != uid }, strOrNull("description"))
        j("id" to c.id, "conversationId" to c.id)
    }
    proc("groups.list") { Db.convs.values.filter { it.type == "group" && !it.dissolved && uid in it.members }.map { groupJson(it, uid) } }
    proc("groups.getById") { groupJson(group(uid, int("conversationId")), uid) }
    proc("groups.update") {
        val c = admin(uid, int("conversationId"))
        strOrNull("name")?.let { c.name = it.trim().ifEmpty { fail("群名称不能为空") } }
        strOrNull("avatar")?.let { c.avatar = it }
        strOrNull("description")?.let { c.description = it }
        OK
    }
    proc("groups.updateSettings") {
        val c = admin(uid, int("conversationId"))
        strOrNull("inviteMode")?.let { c.inviteMode = it }
        bool("joinApproval")?.let { c.joinApproval = it }
        OK
    }
    proc("groups.members") { group(uid, int("conversationId")).let { c -> c.members.map { memberJson(c, it) } } }
    proc("groups.invite") {
        val c = group(uid, int("conversationId"))
        if (c.inviteMode == "admin" && !c.isAdmin(uid)) fail("只有管理员可以邀请成员", 403)
        addMember(c, int("userId")); OK
    }
    proc("groups.remove") {
        val c = admin(uid, int("conversationId")); val target = int("userId")
        if (target !in c.members) fail("该用户不在群中", 404)
        if (target == c.ownerId || (c.isAdmin(target) && c.ownerId != uid)) fail("无权移除该成员", 403)
        c.drop(target); OK
    }
    proc("groups.leave") {
        val c = group(uid, int("conversationId"))
        c.drop(uid)
        if (c.members.isEmpty()) c.dissolved = true
        else if (c.ownerId == uid) { c.ownerId = c.members.firstOrNull { c.roles[it] == "admin" } ?: c.members.first(); c.roles -= c.ownerId!! }
        OK
    }
    proc("groups.dissolve") { owner(uid, int("conversationId")).dissolved = true; OK }
    proc("groups.transfer") {
        val c = owner(uid, int("conversationId")); val to = int("newOwnerId")
        if (to !in c.members || to == uid) fail("新群主必须是群成员")
        c.ownerId = to; c.roles -= to; c.roles[uid] = "admin"
        OK
    }
    proc("groups.setRole") {
        val c = owner(uid, int("conversationId")); val target = int("userId"); val role = str("role")
        if (role !in setOf("admin", "member")) fail("角色无效")
        if (target !in c.members || target == c.ownerId) fail("无法修改该成员的角色")
        if (role == "admin") c.roles[target] = role else c.roles -= target
        OK
    }
    proc("groups.muteMember") {
        val c = admin(uid, int("conversationId")); val target = int("userId"); val seconds = intOrNull("duration") ?: 0
        if (target !in c.members || target == c.ownerId || (c.isAdmin(target) && c.ownerId != uid)) fail("无法禁言该成员", 403)
        if (seconds <= 0) c.mutedUntil -= target else c.mutedUntil[target] = System.currentTimeMillis() + seconds * 1000L
        OK
    }
    proc("groups.getAnnouncement") { group(uid, int("conversationId")).announcement }
    proc("groups.announce") {
        val c = admin(uid, int("conversationId"))
        c.announcement = j("conversationId" to c.id, "content" to str("content"), "authorId" to uid, "authorName" to me.name, "updatedAt" to now())
        OK
    }

    proc("groups.createInviteLink") {
        val c = group(uid, int("conversationId"))
        if (c.inviteMode == "admin" && !c.isAdmin(uid)) fail("只有管理员可以创建邀请链接", 403)
        val hours = intOrNull("expiresInHours")?.takeIf { it > 0 } ?: 168
        val inv = Invite(randomHex(5), System.currentTimeMillis() + hours * 3_600_000L, intOrNull("maxUses") ?: 0)
        c.invites += inv
        inviteJson(inv)
    }
    proc("groups.getInviteLink") { activeInvite(group(uid, int("conversationId")))?.let { inviteJson(it) } ?: JsonObject() }
    proc("groups.revokeInviteLink") {
        val c = group(uid, int("conversationId"))
        if (c.inviteMode == "admin" && !c.isAdmin(uid)) fail("只有管理员可以撤销邀请链接", 403)
        c.invites.forEach { it.revoked = true }; OK
    }
    proc("groups.joinByCode") {
        val code = str("code").trim().removePrefix("imchat://group/")
        val c = Db.convs.values.firstOrNull { g -> !g.dissolved && g.invites.any { it.code == code } } ?: fail("邀请码无效", 404)
        val inv = activeInvite(c)?.takeIf { it.code == code } ?: fail("邀请链接已失效")
        if (uid in c.members) fail("你已在群中")
        if (c.joinApproval) {
            if (Db.joinReqs.values.none { it.convId == c.id && it.userId == uid && it.status == "pending" })
                JoinReq(Db.id(), c.id, uid, strOrNull("message")).let { Db.joinReqs[it.id] = it }
            return@proc j("success" to true, "pending" to true, "conversationId" to c.id)
        }
        inv.uses++; addMember(c, uid)
        j("success" to true, "conversationId" to c.id)
    }
    proc("groups.getJoinRequests") {
        val c = admin(uid, int("conversationId"))
        Db.joinReqs.values.filter { it.convId == c.id && it.status == "pending" }.map {
            j("id" to it.id, "userId" to it.userId, "userName" to Db.users[it.userId]?.name, "userAvatar" to Db.users[it.userId]?.avatar,
                "message" to it.message, "createdAt" to it.createdAt)
        }
    }
    proc("groups.reviewJoinRequest") {
        val r = Db.joinReqs[int("requestId")]?.takeIf { it.status == "pending" } ?: fail("入群申请不存在", 404)
        val c = admin(uid, r.convId)
        val approved = bool("approved") ?: fail("缺少参数 approved")
        r.status = if (approved) "approved" else "rejected"
        if (approved && r.userId !in c.members) c.join(r.userId)
        OK
    }

    proc("groups.checkin") {
        val c = groupOf()
        val mine = Db.checkins.filter { it.groupId == c.id && it.userId == uid }
        if (mine.any { it.date == today() }) return@proc j("alreadyCheckedIn" to true, "days" to mine.size)
        Db.checkins += Checkin(c.id, uid, today(), strOrNull("note"))
        j("alreadyCheckedIn" to false, "days" to mine.size + 1)
    }
    proc("groups.checkinRanking") {
        val c = groupOf()
        Db.checkins.filter { it.groupId == c.id }.groupBy { it.userId }.entries
            .sortedWith(compareByDescending<Map.Entry<Int, List<Checkin>>> { it.value.size }.thenBy { it.value.last().at })
            .take(intOrNull("limit") ?: 20).map { (u, list) ->
                j("userId" to u, "userName" to Db.users[u]?.name, "userAvatar" to Db.users[u]?.avatar, "count" to list.size,
                    "checkedInToday" to list.any { it.date == today() }, "lastCheckinAt" to list.last().at)
            }
    }
    proc("groups.createEvent") {
        val c = groupOf()
        val startAt = str("startAt").also { if (parseTime(it) == null) fail("开始时间格式无效") }
        val e = Event(Db.id(), c.id, uid, str("title").trim().ifEmpty { fail("标题不能为空") }, startAt, strOrNull("location")?.ifBlank { null })
        e.description = strOrNull("description")
        Db.events[e.id] = e
        j("id" to e.id)
    }
    proc("groups.listEvents") { val c = groupOf(); Db.events.values.filter { it.groupId == c.id }.sortedBy { it.startAt }.map { eventJson(it, uid) } }
    proc("groups.rsvp") {
        val e = Db.events[int("eventId")] ?: fail("活动不存在", 404)
        group(uid, e.groupId)
        e.rsvps[uid] = str("status"); OK
    }
    proc("groups.createTask") {
        val c = groupOf()
        val t = Task(Db.id(), c.id, uid, str("title").trim().ifEmpty { fail("标题不能为空") })
        t.description = strOrNull("description"); t.dueAt = strOrNull("dueAt")
        t.assigneeId = intOrNull("assigneeId")?.also { if (it !in c.members) fail("负责人不在群中") }
        Db.tasks[t.id] = t
        j("id" to t.id)
    }
    proc("groups.listTasks") {
        val c = groupOf(); val status = strOrNull("status")
        Db.tasks.values.filter { it.groupId == c.id && (status == null || it.status == status) }.map { taskJson(it) }
    }
    proc("groups.updateTaskStatus") {
        val t = Db.tasks[int("taskId")] ?: fail("任务不存在", 404)
        group(uid, t.groupId)
        t.status = str("status"); OK
    }
}
