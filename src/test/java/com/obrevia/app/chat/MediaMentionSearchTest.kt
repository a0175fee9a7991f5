/*
 * Covers image and voice sending, mentions in a group, re-sync after a reconnect and search,
 * reaching into the app where Robolectric cannot act as the device. The image goes through the
 * real picker flow by answering the activity the app started for a result. The voice message and
 * the reconnect reach the ChatViewModel by reflection on the navigation back stack's view model
 * stores, and the reconnect test then cancels the private okhttp WebSocket held by its
 * WebSocketService.
 */
package com.obrevia.app.chat

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import com.obrevia.app.Peer
import com.obrevia.app.service.WebSocketService
import com.obrevia.app.ui.chat.ChatViewModel
import com.obrevia.app.unique
import com.obrevia.stub.Db
import com.obrevia.stub.Hub
import java.io.File
import okhttp3.WebSocket
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Image and voice messages, @mention in a group, re-sync after a reconnect, search. */
class MediaMentionSearchTest : ChatTestBase() {
    @Test
    fun sendAnImageFromThePickerAndAVoiceMessage() {
        say(bob, "hello")
        val scenario = launch(me)
        clickText(bob.nickname)
        waitText("hello")

        // Four bytes in the cache dir are enough for the upload; the file is returned as a file
        // Uri in place of a gallery pick.
        val picture = File(context.cacheDir, "pic.png").apply { writeBytes(byteArrayOf(1, 2, 3, 4)) }
        // Index 1 taps the second of the nodes labelled 更多, which offers the 图片 choice.
        compose.onAllNodesWithContentDescription("更多")[1].performClick()
        clickText("图片")
        scenario.onActivity { activity ->
            val shadow = shadowOf(activity)
            // Robolectric recorded the picker the app started; the result is delivered for the
            // same request Intent, with the picture's Uri as data.
            val request = shadow.nextStartedActivityForResult
            assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)
            shadow.receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
        }
        // waitServer keeps the main thread idling, so the upload and send can finish before the
        // peer's list shows an image.
        waitServer { messages().lastOrNull()?.get("type")?.asString == "image" }
        val image = messages().last()
        assertEquals("pic.png", image["fileName"].asString)
        assertTrue(image["fileUrl"].asString.isNotBlank())

        // MediaRecorder writes nothing under Robolectric: hand a recorded file to the path the screen takes after recording.
        val voice = File(context.cacheDir, "voice_1.m4a").apply { writeBytes(ByteArray(64) { it.toByte() }) }
        // sendVoiceFile is called on the main thread through onActivity.
        scenario.onActivity { chatViewModel(it).sendVoiceFile(voice) }
        waitServer { messages().last()["type"].asString == "voice" }
        // The stored mime type for the .m4a file must be audio/mp4.
        assertEquals("audio/mp4", messages().last()["fileMimeType"].asString)
    }

    /** The chat's view model, found in the navigation back stack's view model stores. */
    private fun chatViewModel(activity: ComponentActivity): ChatViewModel {
        // Among the activity's view models, exactly one must have the simple class name
        // NavControllerViewModel; it holds a store for each back stack entry.
        val nav = activity.viewModelStore.let { s -> s.keys().map { s[it]!! } }.single { it.javaClass.simpleName == "NavControllerViewModel" }
        // viewModelStores is a private field, read by reflection; its values are the entries'
        // stores.
        val stores = nav.javaClass.getDeclaredField("viewModelStores").apply { isAccessible = true }.get(nav) as Map<*, *>
        // single fails if no store holds a ChatViewModel or more than one does, so the chat must
        // be open.
        return stores.values.map { it as ViewModelStore }.flatMap { st -> st.keys().map { st[it] } }.filterIsInstance<ChatViewModel>().single()
    }

    @Test
    fun mentionAGroupMember() {
        val carol = Peer(nickname = unique("Carol"))
        val name = unique("Group")
        // Bob makes a group with me and Carol, so Carol is a member who can be mentioned in my
        // chat.
        val group = bob.mutate("groups.create", mapOf("name" to name, "memberIds" to listOf(me.id, carol.id))).asJsonObject["conversationId"].asInt
        say(bob, "welcome", group)
        openChat(name, "welcome")

        // The suggestion must appear for @ followed by the first four letters of Carol's name in
        // lower case.
        type("hi @" + carol.nickname.take(4).lowercase())
        clickText(carol.nickname)
        compose.onNodeWithContentDescription("发送").performClick()
        // Picking the suggestion must replace the typed fragment with the full nickname, so the
        // sent content is hi, a space and the name, with no @ left.
        waitServer { messages(bob, group).last()["content"].asString == "hi ${carol.nickname}" }
    }

    @Test
    fun messagesSentWhileDisconnectedArriveAfterTheReconnect() {
        say(bob, "before")
        val scenario = launch(me)
        clickText(bob.nickname)
        waitText("before")
        // The connection breaks as on a network loss: the stand-in forgets the app's socket and the app's side fails.
        synchronized(Db) { Hub.socks.entries.removeIf { it.value.userId == me.id } }
        // wsService and webSocket are private fields reached by reflection; OkHttp's cancel drops
        // the connection at once, with no close handshake.
        scenario.onActivity { activity ->
            val ws = ChatViewModel::class.java.getDeclaredField("wsService").apply { isAccessible = true }.get(chatViewModel(activity))
            (WebSocketService::class.java.getDeclaredField("webSocket").apply { isAccessible = true }.get(ws) as WebSocket).cancel()
        }
        say(bob, "while offline")
        // The longer timeout leaves room for the app to reconnect and load what it missed, after
        // which the message sent while offline must show.
        waitText("while offline", timeoutMs = 20_000)
    }

    @Test
    fun searchFindsUsersAndMessagesAndOpensThem() {
        say(bob, "needle in the chat")
        launch(me)
        waitText(bob.nickname)
        compose.onNodeWithContentDescription("搜索").performClick()
        // Waits until the search page is shown: a single node with the search description remains
        // and the hint is displayed.
        waitUntil { compose.onAllNodesWithContentDescription("搜索").fetchSemanticsNodes().size == 1 && hasTextNow("搜索用户或聊天记录") }
        type(bob.nickname)
        compose.onNodeWithContentDescription("搜索").performClick()
        // The user result row has an ID line; opening it leads to the user page, recognised by its
        // 转账 text.
        clickText("ID: ", substring = true)
        waitText("转账")
        compose.onNodeWithContentDescription("返回").performClick()

        waitText("用户")
        // Replacement rather than input, since the field still holds the nickname.
        compose.onNode(hasSetTextAction()).performTextReplacement("needle")
        compose.onNodeWithContentDescription("搜索").performClick()
        clickText("needle in the chat")
        waitText("输入消息...")
        waitText(bob.nickname)
    }
}
