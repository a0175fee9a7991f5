/*
 * Checks the conversation list and an open chat against the stub server, with peers sending
 * through the API or their own sockets while the app is driven through Compose. Ordering on screen
 * is checked by comparing the top edges of nodes in root coordinates, and live updates by waiting
 * for text to appear or vanish.
 */
package com.obrevia.app.chat

import android.os.Looper
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import com.obrevia.app.Peer
import com.obrevia.app.unique
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Conversation list, opening a chat, sending and receiving text, typing. */
class ConversationTest : ChatTestBase() {
    /**
     * The top of the first node with this text in root coordinates; a smaller value is higher on
     * screen, so the newest conversation has the smallest top.
     */
    private fun top(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().first().boundsInRoot.top

    @Test
    fun listIsNewestFirstUpdatesLiveAndOpensTheChatWithItsHistory() {
        val carol = Peer(nickname = unique("Carol"))
        val withCarol = convWith(carol)
        say(bob, "bob-old")
        say(carol, "carol-new", withCarol)
        launch(me)
        waitText("bob-old")
        waitText("carol-new")
        // Carol's message was sent last, so her row must be above Bob's.
        assertTrue(top(carol.nickname) < top(bob.nickname))

        say(bob, "bob-live")
        // A new message from Bob must move his row above Carol's while the list is shown.
        waitUntil { hasTextNow("bob-live") && top(bob.nickname) < top(carol.nickname) }

        clickText(bob.nickname)
        waitText("输入消息...")
        waitText("bob-old")
        waitText("bob-live")
        waitText(bob.nickname)
    }

    @Test
    fun sentTextShowsAndReachesThePeerAndTheirReplyArrivesLive() {
        say(bob, "hello")
        val bobSocket = bob.socket()
        val carol = Peer(nickname = unique("Carol"))
        val withCarol = convWith(carol)
        openChat(bob.nickname, "hello")

        send("hi bob")
        assertEquals("hi bob", bobSocket.await("message_deliver")["message"].asJsonObject["content"].asString)

        say(carol, "not for this chat", withCarol)
        val live = say(bob, "live from bob")
        waitText("live from bob")
        // Carol's message belongs to another conversation, so it must not appear in Bob's open
        // chat.
        assertFalse(hasTextNow("not for this chat"))
        // A read receipt goes back for the message that arrived while the chat is open.
        while (bobSocket.await("read")["messageId"].asInt != live) Unit
    }

    @Test
    fun blankMessageCannotBeSent() {
        say(bob, "hello")
        openChat(bob.nickname, "hello")
        type("   ")
        // Three spaces count as blank: the send button is disabled, and a click anyway must leave
        // only the initial message on the server.
        compose.onNodeWithContentDescription("发送").assertIsNotEnabled()
        compose.onNodeWithContentDescription("发送").performClick()
        compose.waitForIdle()
        assertEquals(1, messages().size)
    }

    @Test
    fun typingOfThePeerIsShownThenCleared() {
        say(bob, "hello")
        val bobSocket = bob.socket()
        openChat(bob.nickname, "hello")
        type("x")
        assertEquals(conv, bobSocket.await("typing")["conversationId"].asInt)

        bobSocket.send("typing", mapOf("conversationId" to conv))
        waitText("${bob.nickname} 正在输入...")
        // Advances the main looper's clock by four seconds, so delayed work such as clearing the
        // indicator runs without waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        waitUntil { !hasTextNow("正在输入", substring = true) }
    }

    @Test
    fun aFailedSendShowsTheServersReason() {
        say(bob, "hello")
        // Bob blocks me first, so the stub refuses the send; the app must show the server's reason
        // and nothing new is stored.
        bob.mutate("contacts.block", mapOf("contactId" to me.id))
        openChat(bob.nickname, "hello")
        type("are you there")
        compose.onNodeWithContentDescription("发送").performClick()
        waitText("对方已拒收你的消息", substring = true)
        assertEquals(1, messages().size)
    }
}
