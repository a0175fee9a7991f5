/*
 * Exercises each bubble menu action on real messages and checks the result through the peers' API
 * queries, not only on screen. The notes the app shows after an action are dismissed before the
 * next menu opens. The peer's edit, revoke and delete are sent through the API while the chat is
 * open, so they must arrive live.
 */
package com.obrevia.app.chat

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performTextReplacement
import com.obrevia.app.Peer
import com.obrevia.app.unique
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The bubble menu: reply, react, favourite, forward, edit, recall, delete; and the peer's edits arriving live. */
class MessageActionsTest : ChatTestBase() {
    /**
     * Waits for the note, then closes it with OK so it does not cover the bubble tapped next.
     */
    private fun dismissNote(text: String) {
        waitText(text)
        clickText("OK")
    }

    @Test
    fun replyReactFavouriteAndForwardThePeersMessage() {
        val carol = Peer(nickname = unique("Carol"))
        val withCarol = convWith(carol)
        say(carol, "carol-hi", withCarol)
        val target = say(bob, "bob-msg")
        openChat(bob.nickname, "bob-msg")

        clickText("bob-msg")
        // A peer's message offers neither recall nor edit in its menu.
        assertFalse(hasTextNow("撤回") || hasTextNow("编辑"))
        clickText("回复")
        waitText("回复 ${bob.nickname}")
        send("re: yes")
        waitServer { messages().last()["content"].asString == "re: yes" }
        // The reply must carry the target's id, and the reply banner must be gone after sending.
        assertEquals(target, messages().last()["replyToId"].asInt)
        assertFalse(hasTextNow("回复 ${bob.nickname}"))

        menu("bob-msg", "表情")
        dismissNote("已回应 👍")
        // The reaction is read back from the server as the first reaction on the target.
        assertEquals("👍", bob.query("messages.getReactions", mapOf("messageId" to target)).asJsonArray[0].asJsonObject["emoji"].asString)

        menu("bob-msg", "收藏")
        dismissNote("已收藏")
        val favs = me.query("messages.favoritesList", mapOf("limit" to 10, "offset" to 0)).asJsonArray
        assertTrue(favs.any { it.asJsonObject["messageId"].asInt == target })

        menu("bob-msg", "转发")
        clickText(carol.nickname)
        dismissNote("已转发")
        assertEquals("bob-msg", messages(carol, withCarol).last()["content"].asString)
    }

    @Test
    fun editRecallDeleteOwnMessagesAndSeeThePeersChangesLive() {
        val ids = listOf("b-edit", "b-recall", "b-delete").map { say(bob, it) }
        // My three messages are also sent through the API, so m-delete is the last one and its
        // showing means the history is loaded.
        listOf("m-edit", "m-recall", "m-delete").forEach { say(me, it) }
        openChat(bob.nickname, "m-delete")

        menu("m-edit", "编辑")
        // Only the field holding m-edit is matched, so the replacement goes into the edit field.
        compose.onNode(hasSetTextAction() and hasText("m-edit")).performTextReplacement("m-edited")
        clickText("发送")
        waitText("m-edited")
        waitServer { messages().any { it["content"]?.asString == "m-edited" && it.has("editedAt") } }

        menu("m-recall", "撤回")
        waitText("消息已撤回")
        menu("m-delete", "删除")
        waitUntil { !hasTextNow("m-delete") }
        val mine = messages().filter { it["senderId"].asInt == me.id }
        // After recall and delete, two of my messages remain in Bob's list: the edited one and the
        // recalled one, which carries revokedAt.
        assertEquals(2, mine.size)
        assertTrue(mine.any { it.has("revokedAt") })

        bob.mutate("messages.edit", mapOf("messageId" to ids[0], "content" to "b-edited"))
        bob.mutate("messages.revoke", mapOf("messageId" to ids[1]))
        bob.mutate("messages.deleteForEveryone", mapOf("messageId" to ids[2]))
        waitText("b-edited")
        waitUntil { !hasTextNow("b-recall") && !hasTextNow("b-delete") }
        // My recall plus Bob's make two recall notices; Bob's deleted message leaves none.
        assertEquals(2, compose.onAllNodesWithText("消息已撤回").fetchSemanticsNodes().size)
    }
}
