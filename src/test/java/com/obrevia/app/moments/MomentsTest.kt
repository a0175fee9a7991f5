/*
 * Drives the moments feed and composer through Compose UI tests and checks the results on the
 * server, as me or as amy, who are friends from the moment the test instance is built. `openFeed`
 * launches the app as me, and `openComposer` builds on it. `pick` answers the picker the activity
 * last started through Robolectric, so each click that opens a picker must come before its `pick`.
 * `publish` clicks the clickable "发布" and waits for the feed. One test sets the `beforeProc` hook
 * to hold back a video upload, so it can see the composer while that upload is still running.
 */
package com.obrevia.app.moments

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import com.google.gson.JsonObject
import com.obrevia.app.AppTest
import com.obrevia.app.MainActivity
import com.obrevia.app.Peer
import com.obrevia.stub.beforeProc
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Issue 11: the feed, like and unlike, comments, posting with images and a visibility, removing picked media. */
@Config(qualifiers = "w360dp-h800dp") // room for the composer's cards below the pick buttons
class MomentsTest : AppTest() {
    private val me = Peer(nickname = "Me")
    /**
     * Befriended while the test instance is built, so amy's "friends" moments reach me's feed.
     */
    private val amy = Peer(nickname = "Amy").also { me.befriend(it) }
    /**
     * Set by openFeed; pick reaches the activity through it.
     */
    private lateinit var scenario: ActivityScenario<MainActivity>

    private fun tapDesc(desc: String) {
        waitUntil { compose.onAllNodesWithContentDescription(desc).fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodesWithContentDescription(desc).onFirst().performClick()
        compose.waitForIdle()
    }

    private fun openFeed() {
        scenario = launch(me)
        tapDesc("朋友圈")
        waitText("动态")
    }

    /**
     * Creates the moment on the server and returns its id; the visibility defaults to "friends".
     */
    private fun post(by: Peer, content: String, visibility: String = "friends"): Int =
        by.mutate("moments.create", mapOf("content" to content, "visibility" to visibility)).asJsonObject["momentId"].asInt

    /**
     * Looks through amy's first page of up to 50 moments; single throws unless exactly one moment
     * has the id.
     */
    private fun amysView(id: Int): JsonObject =
        amy.query("moments.list", mapOf("page" to 1, "limit" to 50)).asJsonArray.map { it.asJsonObject }.single { it["id"].asInt == id }

    /** My moments as the server keeps them (visibility and media included). */
    private fun myMoments() = me.query("auth.exportMyData").asJsonObject["moments"].asJsonArray.map { it.asJsonObject }

    /** Answers the open picker as the system would, with a small file the test makes. */
    private fun pick(name: String) {
        // Each call takes one recorded picker launch, so every picker opened needs its own pick.
        scenario.onActivity { a ->
            val started = shadowOf(a).nextStartedActivityForResult
            // The launch must be a GET_CONTENT request before any result is given.
            assertEquals(Intent.ACTION_GET_CONTENT, started.intent.action)
            // 64 bytes holding the values 0 through 63, written to the cache directory under the
            // given name.
            val file = File(a.cacheDir, name).apply { writeBytes(ByteArray(64) { it.toByte() }) }
            // Returns RESULT_OK with the file's Uri, as a system picker would.
            shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        }
        compose.waitForIdle()
    }

    private fun openComposer(text: String) {
        openFeed()
        tapDesc("发布")
        waitText("发布动态")
        // onNode needs exactly one editable field, the composer's text box.
        compose.onNode(hasSetTextAction()).performTextReplacement(text)
    }

    private fun publish() {
        // The text and click-action matchers together pick the post button out of other nodes
        // showing the same text.
        compose.onNode(hasText("发布") and hasClickAction()).performClick()
        waitText("动态")
    }

    @Test
    fun feedShowsFriendsMoments() {
        post(amy, "Amy 的动态")
        post(me, "我的动态", "private")
        openFeed()
        waitText("Amy 的动态")
        assertTrue(hasTextNow("Amy") && hasTextNow("我的动态") && hasTextNow("Me"))
    }

    @Test
    fun likeThenUnlike() {
        val id = post(amy, "点赞这条")
        openFeed()
        waitText("点赞这条")
        compose.onAllNodesWithText("0").onFirst().performClick() // the heart comes before the comment button
        // The heart's count turns to 1 once the like is sent.
        waitText("1")
        // The like is recorded on the server under me's id, as amy sees it.
        assertTrue(amysView(id)["likes"].asJsonArray.any { it.asJsonObject["userId"].asInt == me.id })
        clickText("1")
        // Clicking the count again unlikes, and the server's likeCount drops to 0.
        waitUntil { amysView(id)["likeCount"].asInt == 0 }
        waitUntil { !hasTextNow("1") }
    }

    @Test
    fun commentAndCountFollows() {
        val id = post(amy, "评论这条")
        openFeed()
        waitText("评论这条")
        compose.onAllNodesWithText("0").onLast().performClick() // the comment button
        waitText("写评论…")
        compose.onNode(hasSetTextAction()).performTextReplacement("说得好")
        clickText("发送")
        // The comment button's count becomes 1.
        waitText("1")
        val comments = amysView(id)["comments"].asJsonArray.map { it.asJsonObject }
        assertEquals(listOf("说得好"), comments.map { it["content"].asString })
        assertEquals(me.id, comments.single()["userId"].asInt)
        // The comment box closes after sending.
        assertFalse(hasTextNow("写评论…"))
    }

    @Test
    fun postTextWithTwoImagesAndVisibility() {
        openComposer("周末去爬山")
        // "仅自己" is stored as the visibility "private", as checked below.
        clickText("仅自己")
        // The image button's label counts picked images against a limit of 9, so the next click
        // has to use the new label.
        clickText("图片 0/9"); pick("a.jpg")
        waitText("图片 1/9")
        clickText("图片 1/9"); pick("b.jpg")
        waitText("图片 2/9")
        publish()
        // Waits until uploading and publishing are done.
        waitUntil { myMoments().isNotEmpty() }
        val m = myMoments().single()
        assertEquals("周末去爬山", m["content"].asString)
        assertEquals("private", m["visibility"].asString)
        assertEquals(2, m["images"].asJsonArray.size())
        // Each stored image reference has content.
        assertTrue(m["images"].asJsonArray.all { it.asString.isNotBlank() })
    }

    @Test
    fun publishingWaitsForMediaPickedTogether() {
        openComposer("图片和视频")
        clickText("图片 0/9"); clickText("视频") // both pickers open before either answers
        val video = CountDownLatch(1)
        // The stub calls this hook before each procedure; it holds a video's upload.complete for
        // up to 10 s until the latch opens.
        beforeProc = { name, input -> if (name == "upload.complete" && input["mime"].asString.startsWith("video/")) video.await(10, TimeUnit.SECONDS) }
        try {
            pick("a.jpg"); pick("c.mp4")
            waitText("图片 1/9") // the image is in while the video is still uploading
            // Publishing stays disabled while the video upload is still pending.
            compose.onNode(hasText("发布") and hasClickAction()).assertIsNotEnabled()
        } finally { video.countDown(); beforeProc = { _, _ -> } }
        // Once the latch opens, the video upload finishes and the composer shows it as picked.
        waitText("已选视频")
        publish()
        waitUntil { myMoments().isNotEmpty() }
        val m = myMoments().single()
        assertEquals(1, m["images"].asJsonArray.size())
        assertEquals(1, m["videos"].asJsonArray.size())
    }

    @Test
    fun removePickedImageBeforePosting() {
        openComposer("只留一张")
        clickText("图片 0/9"); pick("a.jpg")
        waitText("图片 1/9")
        clickText("图片 1/9"); pick("b.jpg")
        waitText("图片 2/9")
        // Removing one of the two images drops the count back to 1/9.
        tapDesc("移除图片 1")
        waitText("图片 1/9")
        clickText("视频"); pick("c.mp4")
        waitText("已选视频")
        clickText("移除视频")
        // With the video removed, the button label goes back to "视频".
        waitText("视频")
        publish()
        waitUntil { myMoments().isNotEmpty() }
        val m = myMoments().single()
        assertEquals(1, m["images"].asJsonArray.size())
        // A missing "videos" field counts as none.
        assertEquals(0, m["videos"]?.asJsonArray?.size() ?: 0)
        // No visibility was chosen, so the default "friends" is stored.
        assertEquals("friends", m["visibility"].asString)
    }

    @Test
    fun postingWithNothingIsRefused() {
        openComposer("   ") // blank text and no media: the code keeps publishing disabled
        compose.onNode(hasText("发布") and hasClickAction()).assertIsNotEnabled()
        clickText("图片 0/9"); pick("a.jpg")
        waitText("图片 1/9")
        // Removing the only image leaves nothing to post again.
        tapDesc("移除图片 1")
        waitText("图片 0/9")
        compose.onNode(hasText("发布") and hasClickAction()).assertIsNotEnabled()
        // No moment reached the server.
        assertTrue(myMoments().isEmpty())
    }
}
