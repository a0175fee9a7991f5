/*
 * Drives the profile screens through Compose UI tests and checks each change against the server.
 * Native graphics mode lets the QR card be drawn into a bitmap and decoded with ZXing.
 * `openProfile` launches the app as `me` and opens the "我" destination, setting `scenario` for the
 * tests that reach into the activity. `server()` queries auth.me again on every call, so each
 * assertion sees the current server state. Logging out is checked in the token store and again
 * after the activity is recreated.
 */
package com.obrevia.app.profile

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.obrevia.app.AppTest
import com.obrevia.app.MainActivity
import com.obrevia.app.Peer
import com.obrevia.app.data.local.PreferencesManager
import com.obrevia.app.util.ImChatQrTarget
import com.obrevia.app.util.parseImChatQr
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** Issue 12 (ui.profile): view and edit my profile, change the avatar, my QR card, log out. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ProfileTest : AppTest() {
    /**
     * The nickname "Amy" is what the profile tests expect to see before any edit.
     */
    private val me = Peer(nickname = "Amy")
    /**
     * Set by openProfile; changeAvatar and qrCardReadsBack reach the activity through it.
     */
    private lateinit var scenario: ActivityScenario<MainActivity>

    private fun hasDesc(desc: String) = compose.onAllNodesWithContentDescription(desc).fetchSemanticsNodes().isNotEmpty()

    private fun openProfile() {
        scenario = launch(me)
        // Waits for the "我" button before clicking its first match.
        waitUntil { hasDesc("我") }
        compose.onAllNodesWithContentDescription("我").onFirst().performClick()
        waitText("个人资料")
    }

    private fun server() = me.query("auth.me").asJsonObject

    @Test
    fun viewMyProfile() {
        me.mutate("users.updateProfile", mapOf("bio" to "热爱生活"))
        openProfile()
        waitText("热爱生活")
        assertTrue(hasTextNow("Amy"))
        // The ID line is built from the openId the server reports.
        assertTrue(hasTextNow("ID: ${server()["openId"].asString}"))
    }

    @Test
    fun editNameSeenOnProfile() {
        openProfile()
        clickText("编辑资料")
        waitText("昵称")
        // The first editable field is the nickname.
        compose.onAllNodes(hasSetTextAction()).onFirst().performTextReplacement("Bella")
        // Choosing "女" is stored on the server as "female".
        clickText("女")
        clickText("保存")
        waitText("个人资料")
        waitText("Bella")
        assertFalse(hasTextNow("Amy"))
        assertEquals("Bella", server()["nickname"].asString)
        assertEquals("female", server()["gender"].asString)
    }

    @Test
    fun blankNameKeepsTheOldOne() {
        openProfile()
        clickText("编辑资料")
        waitText("昵称")
        // Field 0 is the nickname, emptied here; field 1 is the signature.
        compose.onAllNodes(hasSetTextAction())[0].performTextReplacement("")
        compose.onAllNodes(hasSetTextAction())[1].performTextReplacement("新签名")
        clickText("保存")
        waitText("个人资料")
        waitText("新签名")
        // A blank nickname is not saved, so both the screen and the server keep "Amy".
        assertTrue(hasTextNow("Amy"))
        assertEquals("Amy", server()["nickname"].asString)
    }

    @Test
    fun changeAvatar() {
        openProfile()
        clickText("编辑资料")
        waitText("更换头像")
        assertFalse(hasDesc("avatar")) // no avatar yet: the placeholder
        clickText("更换头像")
        scenario.onActivity { a ->
            val started = shadowOf(a).nextStartedActivityForResult
            assertEquals(Intent.ACTION_GET_CONTENT, started.intent.action)
            // Answers the avatar picker with a small file, the same way the moments tests do.
            val file = File(a.cacheDir, "me.png").apply { writeBytes(ByteArray(64) { it.toByte() }) }
            shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        }
        // The avatar node appears as soon as the file is picked, before saving.
        waitUntil { hasDesc("avatar") }
        clickText("保存")
        waitText("个人资料")
        // After saving, the profile screen shows the avatar too.
        waitUntil { hasDesc("avatar") }
        assertTrue(server()["avatar"].asString.isNotBlank())
    }

    @Test
    fun qrCardReadsBack() {
        openProfile()
        clickText("我的二维码")
        waitUntil { hasDesc("二维码") }
        // The QR node's bounds in window pixels, used to cut the code out of the drawn window.
        val r = compose.onNodeWithContentDescription("二维码").fetchSemanticsNode().boundsInWindow
        lateinit var bmp: Bitmap
        scenario.onActivity { a -> // the window as drawn, cut to the code
            val view = a.window.decorView
            val screen = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }
            // The Float bounds are truncated to Int for the crop.
            bmp = Bitmap.createBitmap(screen, r.left.toInt(), r.top.toInt(), r.width.toInt(), r.height.toInt())
        }
        // Copies the cropped bitmap's ARGB pixels, row by row, for ZXing's luminance source.
        val px = IntArray(bmp.width * bmp.height).also { bmp.getPixels(it, 0, bmp.width, 0, 0, bmp.width, bmp.height) }
        // QRCodeReader throws if it finds no readable code in the image.
        val text = QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bmp.width, bmp.height, px)))).text
        // The decoded text must parse to me's user target, keyed by the openId the server reports.
        assertEquals(ImChatQrTarget.User(server()["openId"].asString), parseImChatQr(text))
    }

    @Test
    fun logOutEndsTheSession() {
        openProfile()
        clickText("退出登录")
        // Logging out returns the app to the login screen.
        waitText("用户名或手机号")
        // The stored token is cleared.
        assertNull(PreferencesManager(context).getTokenSync())
        // After recreating the activity the app still opens on login, so the sign-out holds beyond
        // the activity that made it.
        scenario.recreate()
        waitText("用户名或手机号")
        assertFalse(hasTextNow("个人资料"))
    }
}
