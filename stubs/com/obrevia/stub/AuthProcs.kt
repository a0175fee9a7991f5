// Stand-in for the app's backend (it does not exist here): accounts, tokens, devices, two-factor sign-in,
// profiles, settings (drafts, reminders, ban appeals), uploads and their files, admin stats.
package com.obrevia.stub

import dev.samstevens.totp.code.DefaultCodeGenerator
import dev.samstevens.totp.code.DefaultCodeVerifier
import dev.samstevens.totp.recovery.RecoveryCodeGenerator
import dev.samstevens.totp.secret.DefaultSecretGenerator
import dev.samstevens.totp.time.SystemTimeProvider
import java.security.MessageDigest
import java.util.Base64

private val verifier = DefaultCodeVerifier(DefaultCodeGenerator(), SystemTimeProvider())

fun hash(p: String): String = MessageDigest.getInstance("SHA-256").digest(("imchat:$p").toByteArray()).joinToString("") { "%02x".format(it) }

/** A current TOTP code of the account's secret, or (when [backup]) one of its backup codes, which is then used up. */
private fun Account.checkCode(code: String?, backup: Boolean): Boolean {
    val c = code?.trim()?.replace(" ", "")?.takeIf { it.isNotEmpty() } ?: return false
    if (mfaSecret != null && verifier.isValidCode(mfaSecret, c)) return true
    if (backup) backupCodes.firstOrNull { it.equals(c, ignoreCase = true) }?.let { backupCodes.remove(it); return true }
    return false
}

private fun deviceJson(s: Session, current: Session?) = j("deviceId" to s.deviceId, "deviceName" to s.deviceName,
    "deviceType" to s.deviceType, "lastIp" to "127.0.0.1", "lastActiveAt" to s.lastActiveAt, "isCurrent" to (s === current))

private fun fileJson(f: FileRec) = j("id" to f.id, "fileKey" to f.key, "fileName" to f.name, "mimeType" to f.mime,
    "fileSize" to f.bytes.size, "url" to "/files/${f.key}", "conversationId" to f.convId, "createdAt" to f.createdAt)

/** Makes the token of a login waiting for its second factor; a test may give it another form, as a server's token may hold any character. */
var mfaTokenOf: () -> String = { randomHex() }

fun authProcs() {
    proc("auth.sendSmsCode", public = true) {
        val phone = str("phone").trim()
        if (!phone.matches(Regex("^1[3-9]\\d{9}$"))) return@proc j("success" to false, "error" to "手机号格式不正确")
        // No SMS is sent in this stub. The six-digit code is kept in Db.smsCodes and returned to
        // the caller as mockCode, and auth.register checks it against that map.
        val code = "%06d".format(rnd.nextInt(1_000_000))
        Db.smsCodes[phone] = code
        j("success" to true, "mockCode" to code)
    }
    proc("auth.register", public = true) {
        val username = str("username").trim(); val password = str("password")
        if (username.isEmpty() || password.isEmpty()) fail("用户名和密码不能为空")
        if (Db.users.values.any { it.username.equals(username, ignoreCase = true) }) fail("用户名已存在", 409)
        val numberToken = strOrNull("aliyunNumberAuthToken")?.takeIf { it.isNotBlank() }
        val phone = strOrNull("phone")?.trim()?.ifEmpty { null }
        if (phone != null && Db.users.values.any { it.phone == phone }) fail("该手机号已注册", 409)
        if (numberToken == null && phone != null) {
            if (Db.smsCodes[phone] == null || Db.smsCodes[phone] != strOrNull("smsCode")?.trim()) fail("验证码错误或已过期")
            Db.smsCodes.remove(phone)
        }
        val a = Account(Db.id(), username, hash(password)).apply {
            nickname = strOrNull("nickname")?.trim()?.ifEmpty { null }; email = strOrNull("email")?.trim()?.ifEmpty { null }; this.phone = phone
        }
        Db.users[a.id] = a
        Db.signIn(a, this)
    }
    proc("auth.login", public = true) {
        val id = str("username").trim()
        val a = Db.users.values.firstOrNull { it.username.equals(id, ignoreCase = true) || it.phone == id || (it.email != null && it.email == id) }
        if (a == null || a.password != hash(strOrNull("password") ?: "")) fail("用户名或密码错误")
        if (!a.mfaEnabled) return@proc Db.signIn(a, this)
        val mfaToken = mfaTokenOf()
        Db.mfaPending[mfaToken] = a.id
        j("mfaRequired" to true, "mfaToken" to mfaToken, "hasBackupCodes" to a.backupCodes.isNotEmpty())
    }
    proc("auth.loginWithTotp", public = true) {
        val a = Db.users[Db.mfaPending[str("mfaToken")] ?: fail("验证已过期，请重新登录")]!!
        if (!a.checkCode(strOrNull("code"), backup = true)) fail("验证码错误")
        Db.mfaPending.remove(str("mfaToken"))
        Db.signIn(a, this)
    }
    proc("auth.me") { Db.userJson(me) }
    proc("auth.logout") { Db.endSession(session!!); OK }
    proc("auth.listDevices") { Db.sessions.filter { it.userId == uid }.map { deviceJson(it, session) } }
    proc("auth.logoutDevice") {
        Db.endSession(Db.sessions.firstOrNull { it.userId == uid && it.deviceId == str("deviceId") } ?: fail("设备不存在", 404)); OK
    }
    proc("auth.logoutAllOtherDevices") { Db.sessions.filter { it.userId == uid && it !== session }.forEach { Db.endSession(it) }; OK }
    proc("auth.mfaStatus") { j("enabled" to me.mfaEnabled, "backupCodesRemaining" to me.backupCodes.size) }
    proc("auth.mfaSetup") {
        val a = me
        if (a.mfaEnabled) fail("两步验证已开启")
        a.mfaSecret = DefaultSecretGenerator().generate()
        j("secret" to a.mfaSecret, "issuer" to "Obrevia", "accountName" to a.username,
            "otpauthUrl" to "otpauth://totp/Obrevia:${a.username}?secret=${a.mfaSecret}&issuer=Obrevia")
    }
    proc("auth.mfaVerify") {
        val a = me
        if (a.mfaEnabled || a.mfaSecret == null) fail("请先开始设置两步验证")
        if (!a.checkCode(strOrNull("code"), backup = false)) fail("验证码错误")
        a.mfaEnabled = true
        a.backupCodes.clear(); a.backupCodes += RecoveryCodeGenerator().generateCodes(10)
        j("success" to true, "backupCodes" to a.backupCodes)
    }
    proc("auth.mfaDisable") {
        val a = me
        if (!a.mfaEnabled) fail("两步验证未开启")
        if (!a.checkCode(strOrNull("code"), backup = true)) fail("验证码错误")
        a.mfaEnabled = false; a.mfaSecret = null; a.backupCodes.clear()
        OK
    }
    proc("auth.mfaBackupCodes") { if (me.mfaEnabled) me.backupCodes.toList() else emptyList() }
    proc("auth.exportMyData") {
        val a = me
        val convs = Db.convs.values.filter { !it.dissolved && uid in it.members }
        j("exportedAt" to now(), "user" to Db.userJson(a), "contacts" to a.contacts.keys.mapNotNull { Db.users[it] }.map { Db.contactJson(a, it) },
            "conversations" to convs.map { c -> Db.convJson(c, uid).apply { add("messages", tree(Db.visibleMsgs(c, uid).map { Db.msgJson(it, uid) })) } },
            "moments" to Db.moments.values.filter { it.authorId == uid }.map { momentJson(it, uid) },
            "favorites" to Db.favs.filter { it.userId == uid }.map { j("messageId" to it.messageId, "conversationId" to it.convId, "note" to it.note, "createdAt" to it.createdAt) },
            "devices" to Db.sessions.filter { it.userId == uid }.map { deviceJson(it, session) },
            "calls" to Db.calls.values.filter { uid in it.parties }.map { callJson(it, uid) })
    }

    proc("users.getById") { Db.userJson(Db.user(int("userId"))) }
    proc("users.updateProfile") {
        val a = me
        strOrNull("name")?.let { if (it.isBlank()) fail("昵称不能为空"); a.nickname = it.trim() }
        strOrNull("avatar")?.let { a.avatar = it.ifBlank { null } }
        strOrNull("bio")?.let { a.bio = it }
        strOrNull("gender")?.let { a.gender = it }
        strOrNull("region")?.let { a.region = it }
        a.updatedAt = now()
        Db.userJson(a)
    }

    proc("settings.banAppeal") {
        val reason = str("reason").trim().ifEmpty { fail("请填写申诉理由") }
        val appeal = j("id" to Db.id(), "userId" to uid, "reason" to reason, "status" to "pending", "createdAt" to now())
        Db.appeals += appeal
        j("success" to true, "id" to appeal["id"])
    }
    /** Not called by the app: lets a test or another client leave a draft for settings.drafts. */
    proc("settings.saveDraft") {
        val c = Db.conv(uid, int("conversationId"))
        val content = strOrNull("content").orEmpty()
        if (content.isBlank()) me.drafts.remove(c.id) else me.drafts[c.id] = content to now()
        OK
    }
    proc("settings.drafts") {
        val page = (intOrNull("page") ?: 1).coerceAtLeast(1); val limit = intOrNull("limit") ?: 50
        val all = me.drafts.entries.sortedByDescending { it.value.second }.mapNotNull { (cid, d) ->
            Db.convs[cid]?.takeIf { !it.dissolved && uid in it.members }?.let {
                j("conversationId" to cid, "conversationName" to Db.convName(it, uid), "content" to d.first, "updatedAt" to d.second)
            }
        }
        j("drafts" to all.drop((page - 1) * limit).take(limit), "total" to all.size, "page" to page)
    }
    proc("settings.reminders") { Db.scheduled.values.filter { it.userId == uid && it.status == "pending" }.map { schedJson(it) } }
    proc("settings.cancelReminder") { cancelScheduled(uid, int("id")) }

    // Despite its name, this gives back only a fileKey and no URL. The file's bytes then come in
    // as base64 through upload.complete under that key.
    proc("upload.getPresignedUrl") {
        val name = str("fileName").replace(Regex("[^A-Za-z0-9._-]"), "_").takeLast(80)
        val key = randomHex(8) + "_" + name
        Db.uploads[key] = j("ownerId" to uid, "fileName" to str("fileName"), "fileType" to strOrNull("fileType"), "fileSize" to intOrNull("fileSize"))
        j("fileKey" to key)
    }
    proc("upload.complete") {
        val key = str("fileKey")
        val pending = Db.uploads[key]?.takeIf { it["ownerId"].asInt == uid } ?: fail("上传凭证无效", 404)
        val bytes = runCatching { Base64.getDecoder().decode(str("base64")) }.getOrElse { fail("文件数据无效") }
        val mime = strOrNull("mime") ?: pending["fileType"]?.asString ?: "application/octet-stream"
        val f = FileRec(key, uid, strOrNull("fileName") ?: pending["fileName"].asString, mime, bytes, intOrNull("conversationId"))
        Db.uploads.remove(key); Db.files[key] = f
        fileJson(f)
    }
    proc("files.getMyFiles") { Db.files.values.filter { it.ownerId == uid }.sortedByDescending { it.id }.map { fileJson(it) } }
    proc("files.getByConversation") {
        val c = Db.conv(uid, int("conversationId"))
        Db.files.values.filter { it.convId == c.id }.sortedByDescending { it.id }.map { fileJson(it) }
    }
    fun file(c: Ctx) = Db.files.values.firstOrNull { it.id == c.intOrNull("fileId") || it.id == c.intOrNull("id") || it.key == c.strOrNull("fileKey") }
        ?.takeIf { it.ownerId == c.uid || (it.convId != null && Db.convs[it.convId]?.members?.contains(c.uid) == true) } ?: fail("文件不存在", 404)
    proc("files.getInfo") { fileJson(file(this)) }
    proc("files.getDownloadUrl") { j("url" to "/files/${file(this).key}") }

    proc("stats.overview") {
        j("users" to Db.users.size, "onlineUsers" to Db.users.keys.count { Hub.online(it) }, "messages" to Db.msgs.size,
            "conversations" to Db.convs.values.count { !it.dissolved }, "groups" to Db.convs.values.count { it.type == "group" && !it.dissolved },
            "moments" to Db.moments.size, "calls" to Db.calls.size, "banAppeals" to Db.appeals.size)
    }
    proc("stats.trend") {
        (intOrNull("days") ?: 7).downTo(1).map { today().minusDays(it - 1L).toString() }.map { d ->
            j("date" to d, "messages" to Db.msgs.values.count { it.createdAt.startsWith(d) }, "users" to Db.users.values.count { it.createdAt.startsWith(d) })
        }
    }
}
