/*
 * Drives the rows reached from Settings through Compose UI tests, seeding data with Peer mutations
 * and checking the results on the server or directly in the in-process Db. `start` launches the
 * app and sets `scenario`, which `back` needs. `openRow` taps the Settings button unless told it
 * is already there, then finds its row by a string resource title. Among the helpers, `chat` and
 * `send` seed a private conversation, `sharedText` reads back the file handed to a share chooser,
 * `loginFrom` adds sessions over raw HTTP, and `texts` gathers every text in the semantics tree.
 */
package com.obrevia.app.settings

import android.app.Application
import android.app.LocaleManager
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.test.core.app.ActivityScenario
import com.obrevia.app.AppTest
import com.obrevia.app.MainActivity
import com.obrevia.app.Peer
import com.obrevia.app.R
import com.obrevia.app.ui.settings.LanguagePreference
import com.obrevia.stub.Db
import dev.samstevens.totp.code.DefaultCodeGenerator
import java.io.File
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class SettingsTest : AppTest() {
    /**
     * Set by start; back reaches the activity through it.
     */
    private lateinit var scenario: ActivityScenario<MainActivity>

    private fun start(user: Peer) { scenario = launch(user) }

    private fun clickDesc(desc: String) {
        waitUntil { compose.onAllNodesWithContentDescription(desc).fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodesWithContentDescription(desc).onFirst().performClick()
        compose.waitForIdle()
    }

    /** From the conversation list to Settings, then the row titled [res]. */
    private fun openRow(res: Int, fromList: Boolean = true) {
        // Pass fromList = false when the screen is already Settings, for example after back from a
        // row.
        if (fromList) clickDesc("设置")
        val title = context.getString(res)
        waitText(title)
        // performScrollTo brings rows lower in the list into view before clicking.
        compose.onNodeWithText(title).performScrollTo().performClick()
        compose.waitForIdle()
    }

    private fun back() {
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        compose.waitForIdle()
    }

    /** A conversation of [a] with [b], holding one message [text] from [b]: (conversationId, messageId). */
    private fun chat(a: Peer, b: Peer, text: String): Pair<Int, Int> {
        // b is befriended before the private conversation is created.
        a.befriend(b)
        val conv = a.mutate("conversations.create", mapOf("type" to "private", "memberIds" to listOf(b.id)))
            .asJsonObject["conversationId"].asInt
        // Returns the conversation id and the id of b's single message.
        return conv to send(b, conv, text)
    }

    /**
     * Returns the new message's id.
     */
    private fun send(from: Peer, conv: Int, text: String) =
        from.mutate("messages.send", mapOf("conversationId" to conv, "type" to "text", "content" to text)).asJsonObject["messageId"].asInt

    /** The file behind the FileProvider Uri the app last shared. */
    private fun sharedText(): String {
        // The chooser was started through the application context; nextStartedActivity takes it
        // off the list of recorded launches.
        val chooser = shadowOf(context as Application).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the share intent, and the file's Uri is that intent's stream extra.
        val uri = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
            .getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        // The Uri must come from the app's own FileProvider authority.
        assertEquals("${context.packageName}.fileprovider", uri.authority)
        // Not closed: closing a provider stream trips Robolectric on Java 17 (module access).
        return context.contentResolver.openInputStream(uri)!!.reader().readText()
    }

    @Test
    fun favouritesListedAndOneRemoved() {
        val a = Peer(); val b = Peer()
        val (conv, first) = chat(a, b, "fav-one")
        val second = send(b, conv, "fav-two")
        listOf(first, second).forEach { a.mutate("messages.addFavorite", mapOf("messageId" to it, "conversationId" to conv)) }
        start(a)
        openRow(R.string.favorites_title)
        waitText("fav-one"); waitText("fav-two")
        // Newest first: the first delete button is fav-two's.
        compose.onAllNodes(hasClickAction() and !hasContentDescription("返回")).onFirst().performClick()
        waitUntil { !hasTextNow("fav-two") }
        assertTrue(hasTextNow("fav-one"))
        // Db shows that only the first favourite is left for a.
        assertEquals(listOf(first), Db.favs.filter { it.userId == a.id }.map { it.messageId })
    }

    @Test
    fun draftsListed() {
        val a = Peer(); val b = Peer()
        val (conv, _) = chat(a, b, "hi")
        a.mutate("settings.saveDraft", mapOf("conversationId" to conv, "content" to "draft-text"))
        start(a)
        openRow(R.string.drafts_title)
        waitText("draft-text")
        // The draft's row names the other person in the chat.
        assertTrue(hasTextNow(b.nickname))
    }

    @Test
    fun remindersListedAndCancelled() {
        val a = Peer(); val b = Peer()
        val (conv, _) = chat(a, b, "hi")
        // The scheduled time is far in the future, so the reminder is still pending when the
        // screen opens.
        a.mutate("messages.scheduleMessage", mapOf("conversationId" to conv, "type" to "text", "content" to "remind-me", "scheduledAt" to "2099-01-01 09:00"))
        start(a)
        openRow(R.string.reminders_title)
        // A substring match, because the row shows the time inside other text.
        waitText("remind-me"); waitText("2099-01-01 09:00", substring = true)
        clickText("取消")
        waitUntil { !hasTextNow("remind-me") }
        assertEquals(0, a.query("settings.reminders").asJsonArray.size())
    }

    private fun loginFrom(p: Peer, deviceName: String) {
        // Wraps the login arguments under a "json" key in the body posted to auth.login.
        val body = "{\"json\":${Peer.gson.toJson(mapOf("username" to p.username, "password" to p.password, "deviceName" to deviceName, "deviceType" to "tablet"))}}"
        val req = Request.Builder().url(com.obrevia.app.util.Constants.BASE_URL + "api/trpc/auth.login")
            .post(body.toRequestBody("application/json".toMediaType())).build()
        // use closes the response after checking for a 2xx status.
        Peer.http.newCall(req).execute().use { assertTrue(it.isSuccessful) }
    }

    @Test
    fun devicesListedOneKickedAllOthersKicked() {
        val a = Peer()
        // Two more sessions besides the app's own give three devices in the list.
        loginFrom(a, "Desktop-B"); loginFrom(a, "iPad-A")
        start(a)
        openRow(R.string.device_management_title)
        waitText("iPad-A"); waitText("Desktop-B")
        assertTrue(hasTextNow("本机"))
        // The app's own device has no kick button, so the last one is iPad-A's.
        compose.onAllNodesWithText("踢出").onLast().performClick()
        waitUntil { !hasTextNow("iPad-A") }
        assertTrue(hasTextNow("Desktop-B"))
        clickText("登出其他所有设备")
        waitUntil { !hasTextNow("Desktop-B") }
        // After "登出其他所有设备" only the app's own session remains in Db.
        waitUntil { Db.sessions.count { it.userId == a.id } == 1 }
        assertTrue(hasTextNow("本机"))
    }

    private fun typeCode(code: String) {
        // Assumes a single editable field, the code box.
        compose.onNode(hasSetTextAction()).performTextReplacement(code)
        compose.waitForIdle()
    }

    /**
     * Reads Text from every node under each root, without merging; generateSequence walks the tree
     * one level at a time and stops at the first empty level. A root with children c1 and c2,
     * where c1 has child g, yields the levels [root], [c1, c2], [g]: four nodes in all.
     */
    private fun texts(): List<String> = compose.onAllNodes(androidx.compose.ui.test.isRoot()).fetchSemanticsNodes(false)
        .flatMap { root -> generateSequence(listOf(root)) { l -> l.flatMap { it.children }.ifEmpty { null } }.flatten() }
        .flatMap { it.config.getOrNull(SemanticsProperties.Text).orEmpty().map { t -> t.text } }

    @Test
    fun twoFactorEnabledBackupCodesShownDisabled() {
        val a = Peer()
        start(a)
        clickDesc("我")
        clickText("账号安全")
        clickText("开启两步验证")
        // A secret of 16 or more characters from A–Z and 2–7 is taken to be the shown setup key.
        val base32 = Regex("^[A-Z2-7]{16,}$")
        waitUntil { texts().any { base32.matches(it) } }
        val secret = texts().first { base32.matches(it) }
        // A five-digit code is refused with a prompt asking for six digits.
        typeCode("12345")
        clickText("验证并开启")
        waitText("请输入 6 位数字验证码")
        // Generates the TOTP for the current 30-second step; at 90,000 ms the counter is 3.
        typeCode(DefaultCodeGenerator().generate(secret, System.currentTimeMillis() / 30_000))
        clickText("验证并开启")
        waitText("两步验证已开启")
        assertTrue(a.query("auth.mfaStatus").asJsonObject["enabled"].asBoolean)
        // The backup codes are read straight from Db, and the first one must show on screen.
        val codes = Db.users[a.id]!!.backupCodes.toList()
        waitText(codes.first(), substring = true)
        // The first backup code typed in the code box is accepted for turning two-step
        // verification off.
        typeCode(codes.first())
        compose.onNodeWithText("关闭两步验证").performScrollTo().performClick()
        waitText("两步验证未开启")
        assertFalse(a.query("auth.mfaStatus").asJsonObject["enabled"].asBoolean)
    }

    /**
     * The reasons of the appeals a peer has filed, read straight from Db.
     */
    private fun appealsOf(p: Peer) = Db.appeals.filter { it["userId"].asInt == p.id }.map { it["reason"].asString }

    @Test
    fun banAppealFiledBlankNotSent() {
        val a = Peer()
        start(a)
        openRow(R.string.ban_appeal_title)
        // Submitting with nothing typed files no appeal and shows no confirmation.
        clickText("提交申诉")
        assertTrue(appealsOf(a).isEmpty())
        assertFalse(hasTextNow("申诉已提交", substring = true))
        // The padding spaces are stripped before the appeal is stored.
        compose.onNode(hasSetTextAction()).performTextInput("  账号被误封  ")
        clickText("提交申诉")
        waitText("申诉已提交", substring = true)
        assertEquals(listOf("账号被误封"), appealsOf(a))
    }

    @Test
    fun myDataExported() {
        val a = Peer()
        start(a)
        openRow(R.string.data_export_title)
        clickText("开始导出")
        waitText("导出完成", substring = true)
        clickText("分享")
        // The exported file contains the username in quotes.
        assertTrue(sharedText().contains("\"${a.username}\""))
    }

    @Test
    fun chatExported() {
        val a = Peer(); val b = Peer()
        chat(a, b, "export-me")
        start(a)
        clickText(b.nickname)
        clickDesc("更多")
        clickText("导出聊天记录")
        clickText("导出为文本")
        waitText("导出完成", substring = true)
        clickText("分享")
        // The exported chat contains the seeded message text.
        assertTrue(sharedText().contains("export-me"))
    }

    @Test
    fun privacySwitchesKept() {
        val a = Peer()
        start(a)
        openRow(R.string.privacy_policy_title)
        // Waits until the three privacy switches are shown.
        waitUntil { compose.onAllNodes(isToggleable()).fetchSemanticsNodes().size == 3 }
        // The first switch starts on and is turned off.
        compose.onAllNodes(isToggleable())[0].assertIsOn().performClick().assertIsOff()
        compose.waitForIdle()
        // The switch is kept in the "privacy_settings" SharedPreferences under "add_by_phone"; the
        // default of true would only come back if the key were missing.
        assertFalse(context.getSharedPreferences("privacy_settings", 0).getBoolean("add_by_phone", true))
        back()
        // Reopening the page shows the saved states: the first switch is off and the second is
        // still on.
        openRow(R.string.privacy_policy_title, fromList = false)
        waitUntil { compose.onAllNodes(isToggleable()).fetchSemanticsNodes().size == 3 }
        compose.onAllNodes(isToggleable())[0].assertIsOff()
        compose.onAllNodes(isToggleable())[1].assertIsOn()
    }

    @Test
    fun notificationSettingsOpenSystemPage() {
        val a = Peer()
        start(a)
        openRow(R.string.notification_relief_title)
        waitText("已允许通知")
        clickText("系统通知设置")
        val intent = shadowOf(context as Application).nextStartedActivity
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, intent.action)
        // The system settings request names the app's package.
        assertEquals(context.packageName, intent.getStringExtra(Settings.EXTRA_APP_PACKAGE))
    }

    @Test
    fun languageChangedToEnglishAndBack() {
        val a = Peer()
        start(a)
        val locales = context.getSystemService(LocaleManager::class.java)!!
        openRow(R.string.language_title)
        // Choosing English sets both the app's language preference and the system's per-app
        // locale.
        clickText("English")
        assertEquals("en", LanguagePreference.current(context))
        assertEquals("en", locales.applicationLocales.toLanguageTags())
        back()
        // Back on Settings, the language row shows the chosen language.
        waitText("English")
        openRow(R.string.language_title, fromList = false)
        // "跟随系统" clears the preference and empties the per-app locales.
        clickText("跟随系统")
        assertNull(LanguagePreference.current(context))
        assertTrue(locales.applicationLocales.isEmpty)
        back()
        waitText("跟随系统")
    }

    @Test
    fun storageUsageAndClearing() {
        // 3,000,000 zero bytes in the cache are enough for the usage figure to show "MB".
        val junk = File(context.cacheDir, "junk.bin").apply { writeBytes(ByteArray(3_000_000)) }
        val a = Peer()
        start(a)
        openRow(R.string.storage_title)
        waitText("MB", substring = true)
        clickText("清除缓存")
        // Clearing the cache deletes the file, and the MB figure goes away.
        waitUntil { !junk.exists() && !hasTextNow("MB", substring = true) }
    }

    @Test
    fun versionRowShown() {
        val a = Peer()
        start(a)
        openRow(R.string.version_title)
        waitText("1.0.0-preview")
    }
}
