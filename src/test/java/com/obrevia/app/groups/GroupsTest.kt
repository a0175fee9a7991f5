/*
 * Drives a group's settings screens through Compose UI tests and checks every outcome against the
 * server by querying as one of the peers. Each test seeds a group with `group`, often followed by
 * more mutations, and then `openSettings` launches the app as `me` and walks from the conversation
 * list into the group's settings. From there `row` scrolls to an entry and opens it, `type` fills
 * text fields by position, and `members` reads back the roles the server keeps. `scenario` is
 * shared state set by `openSettings`, and `back` depends on it, so `back` must only run after
 * `openSettings`.
 */
package com.obrevia.app.groups

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import com.obrevia.app.AppTest
import com.obrevia.app.MainActivity
import com.obrevia.app.Peer
import com.obrevia.app.unique
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Issue 10: group settings, members, roles, announcement, invite link, join requests, check-in, events. */
class GroupsTest : AppTest() {
    /**
     * Every test opens the app as this peer.
     */
    private val me = Peer()
    private val amy = Peer(nickname = "Amy")
    /**
     * openSettings finds the group's row in the conversation list by this text, so the group must
     * be created with it.
     */
    private val name = unique("群")
    /**
     * Set by openSettings; calling back before that throws, because a lateinit property is read
     * before it is assigned.
     */
    private lateinit var scenario: ActivityScenario<MainActivity>

    /** A group [name] of [owner] with [others]; its conversation id. */
    private fun group(owner: Peer, vararg others: Peer) = owner.mutate(
        "groups.create", mapOf("name" to name, "memberIds" to others.map { it.id })
    ).asJsonObject["conversationId"].asInt

    /**
     * Waits until at least one node carries the description, then clicks the first match, since
     * several nodes may share it.
     */
    private fun tapDesc(desc: String) {
        waitUntil { compose.onAllNodesWithContentDescription(desc).fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodesWithContentDescription(desc).onFirst().performClick()
        compose.waitForIdle()
    }

    /** Signed in as [me]: from the conversation list through the group's chat into its settings. */
    private fun openSettings() {
        scenario = launch(me)
        clickText(name)
        tapDesc("更多")
        clickText("群聊设置")
        waitText("群聊信息")
    }

    /** Scrolls the screen's list to the row showing [text]. */
    private fun scrollTo(text: String, substring: Boolean = false) {
        // First waits for any scrollable list, then repeats the scroll until it succeeds, because
        // performScrollToNode throws while no matching row exists yet.
        waitUntil { compose.onAllNodes(hasScrollToNodeAction()).fetchSemanticsNodes().isNotEmpty() }
        waitUntil { runCatching { compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(text, substring)) }.isSuccess }
    }

    /**
     * onNodeWithText needs exactly one match, so the row's text must appear only once after the
     * scroll.
     */
    private fun row(text: String) {
        scrollTo(text)
        compose.onNodeWithText(text).performClick()
        compose.waitForIdle()
    }

    private fun back() {
        // Goes through the activity's back dispatcher, so the app's registered back handlers run
        // as they would for the device's back key.
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        compose.waitForIdle()
    }

    /**
     * The i-th text goes into the i-th node that accepts text input, so type("a", "b") fills the
     * first two fields and any later fields keep their content.
     */
    private fun type(vararg texts: String) {
        val fields = compose.onAllNodes(hasSetTextAction())
        texts.forEachIndexed { i, t -> fields[i].performTextReplacement(t) }
        compose.waitForIdle()
    }

    /**
     * The roles as me sees them, keyed by userId; associate keeps the last entry if a userId
     * repeats.
     */
    private fun members(conv: Int) = me.query("groups.members", mapOf("conversationId" to conv)).asJsonArray
        .associate { it.asJsonObject["userId"].asInt to it.asJsonObject["role"].asString }

    @Test
    fun settingsShowGroupThenLeave() {
        // Amy owns the group, and me plus one more peer make three members, which gives the counts
        // checked below.
        val conv = group(amy, me, Peer())
        openSettings()
        waitText(name)
        waitText("群成员 (3)")
        assertTrue(hasTextNow("3人"))
        assertFalse(hasTextNow("入群审批")) // a plain member
        assertFalse(hasTextNow("角色管理"))
        row("退出群聊")
        // Leaving takes the app off the settings screen; the test waits for a node described
        // "语音通话" before checking the server.
        waitUntil { compose.onAllNodesWithContentDescription("语音通话").fetchSemanticsNodes().isNotEmpty() }
        // Asked as amy rather than through members(), which queries as me, and me is no longer in
        // the group.
        assertFalse(me.id in amy.query("groups.members", mapOf("conversationId" to conv)).asJsonArray.map { it.asJsonObject["userId"].asInt })
    }

    @Test
    fun listMembers() {
        group(amy, me)
        openSettings()
        // Two members: amy as owner and me as a plain member.
        row("群成员 (2)")
        waitText("群主")
        assertTrue(hasTextNow("Amy"))
        assertTrue(hasTextNow("成员"))
    }

    @Test
    fun readAndPublishAnnouncement() {
        // me owns the group, so the screen lets it publish.
        val conv = group(me, amy)
        // Seeded before launch, so the screen loads this announcement on opening.
        me.mutate("groups.announce", mapOf("conversationId" to conv, "content" to "旧公告"))
        openSettings()
        row("群公告")
        waitText("旧公告")
        type("周五聚餐")
        clickText("发布")
        // Waits until the old text is gone and exactly two nodes carry the new one.
        waitUntil { !hasTextNow("旧公告") && compose.onAllNodesWithText("周五聚餐").fetchSemanticsNodes().size == 2 }
        // Queries the server again on each call, as amy, so it sees the latest announcement.
        val read = { amy.query("groups.getAnnouncement", mapOf("conversationId" to conv)).asJsonObject["content"].asString }
        assertEquals("周五聚餐", read())
        // An empty announcement is published as it is, and the screen then shows none.
        type("")
        clickText("发布")
        waitText("暂无群公告")
        assertEquals("", read())
    }

    @Test
    fun showAndRegenerateInviteLinkThenJoinByIt() {
        val conv = group(me, amy)
        // The safe call yields null while the server's object has no "code" field.
        val code = { me.query("groups.getInviteLink", mapOf("conversationId" to conv)).asJsonObject["code"]?.asString }
        openSettings()
        row("邀请链接")
        val shown = { code()?.takeIf { hasTextNow(it) } } // the server's code, once on screen
        waitUntil { shown() != null }
        val first = shown()!!
        clickText("重新生成")
        // Waits until the code shown on screen differs from the first one.
        waitUntil { shown().let { it != null && it != first } }
        val second = code()!!
        // The replaced code no longer admits anyone, so a fresh peer joining with it fails.
        assertFalse(runCatching { Peer().mutate("groups.joinByCode", mapOf("code" to first)) }.isSuccess)
        val bob = Peer()
        bob.mutate("groups.joinByCode", mapOf("code" to second))
        assertTrue(bob.id in members(conv))
        // Back on settings, the member count now includes bob: me, amy and bob make three.
        back()
        waitText("群成员 (3)")
    }

    @Test
    fun memberRegeneratingAnAdminOnlyLinkKeepsItAndSaysWhy() {
        // Amy owns the group and me is a plain member, the role the refusal applies to.
        val conv = group(amy, me)
        // With inviteMode "admin", only an admin may replace the link.
        amy.mutate("groups.updateSettings", mapOf("conversationId" to conv, "inviteMode" to "admin"))
        val code = amy.mutate("groups.createInviteLink", mapOf("conversationId" to conv)).asJsonObject["code"].asString
        openSettings()
        row("邀请链接")
        waitText(code)
        clickText("重新生成")
        // The refusal appears as a message, and both the screen and the server keep the old code.
        waitText("只有管理员可以撤销邀请链接")
        assertTrue(hasTextNow(code))
        assertEquals(code, me.query("groups.getInviteLink", mapOf("conversationId" to conv)).asJsonObject["code"].asString)
    }

    @Test
    fun reviewJoinRequests() {
        val conv = group(me, amy)
        // With joinApproval on, joinByCode files a request instead of adding the peer.
        me.mutate("groups.updateSettings", mapOf("conversationId" to conv, "joinApproval" to true))
        val code = me.mutate("groups.createInviteLink", mapOf("conversationId" to conv)).asJsonObject["code"].asString
        val bob = Peer(nickname = "Bob")
        val cat = Peer(nickname = "Cat")
        bob.mutate("groups.joinByCode", mapOf("code" to code, "message" to "我是Bob"))
        cat.mutate("groups.joinByCode", mapOf("code" to code, "message" to "我是Cat"))
        openSettings()
        row("入群审批")
        // Cat's request was filed second; waiting for it means both requests are listed.
        waitText("我是Cat")
        compose.onAllNodesWithText("同意").onFirst().performClick() // Bob's, the older one
        waitUntil { !hasTextNow("我是Bob") }
        // Only Cat's request is left, so the single "拒绝" button belongs to it.
        clickText("拒绝")
        waitText("暂无入群申请")
        // Bob was accepted and Cat was refused, as the server's member list shows.
        val roles = members(conv)
        assertTrue(bob.id in roles)
        assertFalse(cat.id in roles)
    }

    @Test
    fun promoteAndDemoteAdmin() {
        // me owns the group, so the role screen offers to promote amy.
        val conv = group(me, amy)
        openSettings()
        row("角色管理")
        clickText("设为管理员")
        waitText("Amy（管理员）")
        assertEquals("admin", members(conv)[amy.id])
        clickText("撤销管理员")
        waitText("设为管理员")
        // After demotion the server reports amy's role as "member" again.
        assertEquals("member", members(conv)[amy.id])
    }

    @Test
    fun checkInAndSeeRanking() {
        val conv = group(amy, me)
        // Amy checks in before the app opens, so she ranks first; the group id is passed both as
        // groupId and as conversationId.
        amy.mutate("groups.checkin", mapOf("groupId" to conv, "conversationId" to conv))
        openSettings()
        row("打卡排行榜")
        waitText("1. Amy")
        clickText("签到")
        waitText("签到成功")
        // me's check-in places it second, after Amy.
        waitText("2. ${me.nickname}")
        compose.onNodeWithText("今日已签到").assertIsNotEnabled() // a second tap sends nothing
    }

    @Test
    fun createEventAndRsvp() {
        group(me, amy)
        openSettings()
        row("群事件")
        waitUntil { compose.onAllNodes(hasText("创建活动") and isEnabled()).fetchSemanticsNodes().isNotEmpty() } // not while loading
        clickText("创建活动")
        // Submitting with empty fields gives the empty-field message.
        waitText("标题和开始时间不能为空")
        // Fields in order: title, start time, place; "明天" does not match the required time format.
        type("烧烤", "明天", "公园")
        clickText("创建活动")
        waitText("开始时间格式无效，请使用 YYYY-MM-DD HH:mm")
        type("烧烤", "2030-01-02 10:00", "公园")
        clickText("创建活动")
        waitText("活动已创建")
        // The row shows the start time with seconds and a count of 0 attendees before anyone
        // joins.
        scrollTo("2030-01-02T10:00:00 · 公园 · 0人参加")
        waitUntil { !hasTextNow("活动已创建") } // the snackbar would cover the row
        clickText("参加")
        // The attendee count becomes 1 after the RSVP; a substring match finds it inside the row.
        scrollTo("1人参加", substring = true)
    }
}
