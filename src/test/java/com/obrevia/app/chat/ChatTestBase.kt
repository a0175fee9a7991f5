package com.obrevia.app.chat

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.google.gson.JsonObject
import com.obrevia.app.AppTest
import com.obrevia.app.Peer
import com.obrevia.app.unique

/** The signed-in user [me] and a peer [bob] with a private conversation [conv]. */
abstract class ChatTestBase : AppTest() {
    val me = Peer(nickname = unique("Me"))
    val bob = Peer(nickname = unique("Bob"))
    val conv: Int by lazy { convWith(bob) }

    fun convWith(p: Peer): Int =
        p.mutate("conversations.create", mapOf("type" to "private", "memberIds" to listOf(me.id))).asJsonObject["conversationId"].asInt

    fun say(p: Peer, text: String, c: Int = conv): Int =
        p.mutate("messages.send", mapOf("conversationId" to c, "type" to "text", "content" to text)).asJsonObject["messageId"].asInt

    fun messages(p: Peer = bob, c: Int = conv): List<JsonObject> =
        p.query("messages.list", mapOf("conversationId" to c, "limit" to 50, "offset" to 0)).asJsonArray.map { it.asJsonObject }

    /** Waits for a state of the stand-in, letting the app's main thread run meanwhile. */
    fun waitServer(condition: () -> Boolean) = waitUntil { compose.waitForIdle(); condition() }

    /** Signs in as [me], opens the chat named [title] from the conversation list and waits for [seen]. */
    fun openChat(title: String, seen: String) {
        launch(me)
        clickText(title)
        waitText("输入消息...")
        waitText(seen)
    }

    fun type(text: String) = compose.onNode(hasSetTextAction()).performTextInput(text)

    fun send(text: String) {
        type(text)
        compose.onNodeWithContentDescription("发送").performClick()
        waitText(text)
    }

    /** Opens the action menu of the bubble showing [text] and picks [item]. */
    fun menu(text: String, item: String) {
        clickText(text)
        clickText(item)
    }
}
