/*
 * Tests the contacts screens against the stub server: each test signs me in through openContacts,
 * which stores the ActivityScenario that back and scan later use, then checks the screen and reads
 * results back through API queries. Friends are made directly through Peer before launch, and
 * incoming friend requests are sent by other peers through the API. The QR path is driven by
 * answering the app's started QrCaptureActivity with a scan result extra, as the scanner would.
 */
package com.obrevia.app.contacts

import android.app.Activity
import android.content.Intent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import com.google.zxing.client.android.Intents
import com.obrevia.app.AppTest
import com.obrevia.app.MainActivity
import com.obrevia.app.Peer
import com.obrevia.app.ui.contacts.QrCaptureActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Issue 9: contact list, a contact's page, adding by ID / search / QR code, friend requests, new group, transfer. */
class ContactsTest : AppTest() {
    private val me = Peer()
    /**
     * Set only by openContacts; back and scan throw for an uninitialized property if called before
     * it.
     */
    private lateinit var scenario: ActivityScenario<MainActivity>

    private fun tapDesc(desc: String) {
        waitUntil { compose.onAllNodesWithContentDescription(desc).fetchSemanticsNodes().isNotEmpty() }
        // The first matching node is clicked, since a description can appear more than once.
        compose.onAllNodesWithContentDescription(desc).onFirst().performClick()
        compose.waitForIdle()
    }

    private fun hasDesc(desc: String) = compose.onAllNodesWithContentDescription(desc).fetchSemanticsNodes().isNotEmpty()

    private fun type(text: String) {
        // Replaces the whole field, so each call starts from an empty query.
        compose.onNode(hasSetTextAction()).performTextReplacement(text)
        compose.waitForIdle()
    }

    private fun back() {
        // onActivity runs on the main thread, so the back press goes through the activity's
        // OnBackPressedDispatcher there.
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        compose.waitForIdle()
    }

    /** Signed in as [me], on the contact list. */
    private fun openContacts() {
        scenario = launch(me)
        tapDesc("通讯录")
        waitText("新的朋友")
    }

    /**
     * befriend runs before launch, so the contact is already there when the list loads.
     */
    private fun friend(nickname: String) = Peer(nickname = nickname).also { me.befriend(it) }

    private fun contactIds() = me.query("contacts.list").asJsonArray.map { it.asJsonObject["contactId"].asInt }

    private fun openId(p: Peer) = me.query("contacts.getUserById", mapOf("userId" to p.id)).asJsonObject["openId"].asString

    /**
     * True when p has a pending request from me.
     */
    private fun requestedBy(p: Peer) = p.query("contacts.getFriendRequests").asJsonArray.any { it.asJsonObject["fromUserId"].asInt == me.id }

    @Test
    fun listIsGroupedByLetterWithPendingBadge() {
        friend("Bob"); friend("Amy")
        // A stranger's request to me makes the pending count one.
        Peer().mutate("contacts.sendFriendRequest", mapOf("toUserId" to me.id))
        openContacts()
        waitText("Bob")
        // Letter headers A and B, Amy's row and the badge count 1 must all show; passing the text
        // as the message names the missing one on failure.
        listOf("A", "Amy", "B", "1").forEach { assertTrue(it, hasTextNow(it)) }
    }

    @Test
    fun contactPageOpensChat() {
        val amy = friend("Amy")
        openContacts()
        clickText("Amy")
        // The page must show the contact's openId, read from the server for comparison.
        waitText("ID: ${openId(amy)}")
        tapDesc("聊天")
        // The chat screen is recognised by its voice call button.
        waitUntil { hasDesc("语音通话") }
        waitText("Amy")
        val convs = me.query("conversations.list").asJsonArray.map { it.asJsonObject }
        // Opening the chat must have created a private conversation for me.
        assertTrue(convs.any { it["type"].asString == "private" })
    }

    @Test
    fun deleteContactFromList() {
        val amy = friend("Amy")
        openContacts()
        waitText("Amy")
        tapDesc("删除联系人")
        clickText("删除")
        waitText("已删除")
        assertFalse(hasTextNow("Amy"))
        // Removed both from the list on screen and from the server's contacts.
        assertFalse(amy.id in contactIds())
    }

    @Test
    fun findByIdAndBySearchThenSendRequests() {
        // System.nanoTime() % 10_000 gives at most four digits, e.g. k4821, making Kim's name hard
        // to collide with so the search below finds Kim.
        val tag = "k" + System.nanoTime() % 10_000
        val kim = Peer(nickname = "Kim $tag")
        val lee = Peer()
        openContacts()
        tapDesc("添加联系人")
        type(openId(lee)) // all digits: looked up as an ID
        clickText("搜索")
        clickText("申请")
        waitText("好友请求已发送")
        waitText("已申请")
        type("m ") // short text: searched by name, here typed word by word with the space between
        // The full query becomes m, a space and the tag, which matches the end of Kim's nickname.
        compose.onNode(hasSetTextAction()).performTextInput(tag)
        clickText("搜索")
        clickText("申请")
        waitText("已申请")
        // Both requests must have reached the stub, one from the ID lookup and one from the name
        // search.
        assertTrue(requestedBy(kim))
        assertTrue(requestedBy(lee))
    }

    @Test
    fun emptyOrUnknownQueryShowsWhatTheCodeShows() {
        openContacts()
        tapDesc("添加联系人")
        waitText("添加联系人")
        assertFalse(hasTextNow("搜索")) // no search button for an empty query
        type("99999999")
        clickText("搜索")
        // An all-digit query is looked up as an ID, and an unknown ID gives a different not-found
        // text from the failed name search below.
        waitText("未找到该用户")
        type("zq#x")
        clickText("搜索")
        waitText("未找到用户")
        type("   ") // spaces are trimmed away: the query is empty again
        assertFalse(hasTextNow("搜索"))
    }

    /** Hands [contents] back to the app as the QR capture activity would. */
    private fun scan(contents: String) {
        tapDesc("扫码")
        scenario.onActivity { a ->
            val started = shadowOf(a).nextStartedActivityForResult
            assertEquals(QrCaptureActivity::class.java.name, started.intent.component?.className)
            // The result travels under Intents.Scan.RESULT, the extra the capture activity sets.
            shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, Intent().putExtra(Intents.Scan.RESULT, contents))
        }
        compose.waitForIdle()
    }

    @Test
    fun addByScannedQrCode() {
        val lee = Peer()
        openContacts()
        tapDesc("添加联系人")
        // A user link carrying the openId must show that user with an apply button.
        scan("imchat://user/${openId(lee)}")
        clickText("申请")
        waitText("已申请")
        assertTrue(requestedBy(lee))
        // A group link and plain text each give their own message, the invalid text echoed back.
        scan("imchat://group/abc123")
        waitText("群二维码暂不支持在这里添加")
        scan("hello")
        waitText("无效的二维码：hello")
    }

    @Test
    fun acceptAndRejectRequests() {
        val amy = Peer(nickname = "Amy")
        val bob = Peer(nickname = "Bob")
        amy.mutate("contacts.sendFriendRequest", mapOf("toUserId" to me.id, "message" to "我是Amy"))
        bob.mutate("contacts.sendFriendRequest", mapOf("toUserId" to me.id, "message" to "我是Bob"))
        openContacts()
        // Two pending requests make the badge read 2.
        waitText("2")
        clickText("新的朋友")
        waitText("我是Bob")
        compose.onAllNodesWithText("接受").onFirst().performClick() // Amy's, the older one
        waitUntil { !hasTextNow("我是Amy") }
        // Only Bob's request remains, so the reject button applies to it.
        clickText("拒绝")
        waitUntil { !hasTextNow("我是Bob") }
        back()
        waitText("Amy")
        assertFalse(hasTextNow("Bob"))
        waitUntil { !hasTextNow("2") } // the badge, reloaded on return
        // Only Amy became a contact, and the rejection added no contact on Bob's side either.
        assertEquals(listOf(amy.id), contactIds())
        assertFalse(bob.query("contacts.list").asJsonArray.any { it.asJsonObject["contactId"].asInt == me.id })
    }

    @Test
    fun createGroupFromPickedContacts() {
        friend("Amy"); friend("Bob"); friend("Cat")
        openContacts()
        tapDesc("创建群聊")
        waitText("Cat")
        // The group name goes into the only text field before members are picked; onNode fails if
        // more than one field matches.
        type("周末小组")
        clickText("Amy")
        clickText("Bob")
        // The button label counts the picked members, two here.
        clickText("创建(2)")
        waitUntil { hasDesc("语音通话") }
        waitText("周末小组")
        val group = me.query("groups.list").asJsonArray.map { it.asJsonObject }.single()
        assertEquals("周末小组", group["name"].asString)
        // Member count 3 includes me along with the two picked contacts.
        assertEquals(3, group["memberCount"].asInt)
    }

    @Test
    fun transferScreenOpens() {
        friend("Amy")
        openContacts()
        clickText("Amy")
        tapDesc("转账")
        waitText("转账给 Amy")
        // The transfer screen must open for the contact and show its notice.
        waitText("暂不支持转账")
    }
}
