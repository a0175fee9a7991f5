/*
 * Drives the app's sign-in, two-factor, registration and sign-out screens through the Compose rule
 * from AppTest, with accounts created on the server side by Peer. The private helpers wrap
 * repeated steps. type waits for a labelled field before entering text. scrollClick scrolls the
 * first match into view. logIn launches the app and submits the credentials. Two-factor codes come
 * from DefaultCodeGenerator over the current 30-second window. SMS tests read the code recorded in
 * Db.smsCodes and advance the main Looper's clock so that the delayed fill-in runs.
 */
package com.obrevia.app.auth

import android.os.Looper
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import com.obrevia.app.AppTest
import com.obrevia.app.Peer
import com.obrevia.app.R
import com.obrevia.app.data.local.PreferencesManager
import com.obrevia.app.unique
import com.obrevia.stub.Db
import com.obrevia.stub.mfaTokenOf
import com.obrevia.stub.randomHex
import dev.samstevens.totp.code.DefaultCodeGenerator
import java.time.Duration
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Issue 6: log in, two-factor, registration (SMS code, one tap), log out. */
class SignInTest : AppTest() {
    private fun type(label: String, text: String) {
        waitText(label)
        compose.onNodeWithText(label).performTextInput(text)
    }

    /** Clicks [text] on a scrolling page, scrolled into view first. */
    private fun scrollClick(text: String) {
        waitText(text)
        // onFirst takes the first node when the same text shows on several nodes, and the scroll
        // brings it into the visible area before the click.
        compose.onAllNodesWithText(text).onFirst().performScrollTo().performClick()
        compose.waitForIdle()
    }

    private fun logIn(username: String, password: String) {
        launch()
        type("用户名或手机号", username)
        type("密码", password)
        clickText("登录")
    }

    /**
     * The counter is the count of whole 30-second windows since the epoch: 95,000 ms gives 95,000
     * / 30,000 = 3.
     */
    private fun totp(secret: String) = DefaultCodeGenerator().generate(secret, System.currentTimeMillis() / 30_000)

    /** A user with two-factor sign-in on; returns its TOTP secret. */
    private fun Peer.withTwoFactor(): String {
        // The code must be computed from the secret that setup returns, so setup and verify run in
        // this order.
        val secret = mutate("auth.mfaSetup").asJsonObject["secret"].asString
        mutate("auth.mfaVerify", mapOf("code" to totp(secret)))
        return secret
    }

    /**
     * The result is always "139" plus eight digits: nanoTime 1,234,567 becomes "01234567" and then
     * "13901234567".
     */
    private fun freshPhone() = "139" + (System.nanoTime() % 100_000_000).toString().padStart(8, '0')

    /** Waits for the code the stand-in sent to [phone] to be filled in (it "arrives" after 2 to 10 s). */
    private fun awaitSmsCodeFilled(phone: String) {
        waitUntil { !hasTextNow("获取验证码") } // the countdown replaced the button text
        // The !! fails the test if no code was recorded for this number.
        val code = synchronized(Db) { Db.smsCodes[phone] }!!
        // This advances Robolectric's paused main-looper clock by 10 s and runs the tasks posted
        // within that time, without waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        waitText(code, timeoutMs = 15_000)
    }

    @Test
    fun logIn() {
        val u = Peer()
        logIn(u.username, u.password)
        waitText("消息")
    }

    @Test
    fun wrongPasswordShowsError() {
        val u = Peer()
        logIn(u.username, "not-${u.password}")
        waitText("用户名或密码错误")
        // hasTextNow checks at once and does not wait.
        assertFalse(hasTextNow("消息"))
    }

    @Test
    fun twoFactorLogIn() {
        val u = Peer()
        val secret = u.withTwoFactor()
        // The '+' and '/' check that the token comes back unchanged. The lambda is reset right
        // after logIn, because the token is only issued there.
        mfaTokenOf = { "a+b/" + randomHex() } // the token passes through the route as it was issued
        try { logIn(u.username, u.password) } finally { mfaTokenOf = { randomHex() } }
        waitText("两步验证")
        type("验证码", "abcdef")
        clickText("验证")
        waitText("验证码错误")
        // performTextInput appends, so without clearing, the field would hold "abcdef" followed by
        // the code.
        compose.onNodeWithText("验证码").performTextClearance()
        type("验证码", totp(secret))
        clickText("验证")
        waitText("消息")
    }

    @Test
    fun expiredTwoFactorTokenSendsBackToLogin() {
        val u = Peer()
        val secret = u.withTwoFactor()
        logIn(u.username, u.password)
        waitText("两步验证")
        // This drops every pending entry that maps to this user, so the token from logIn no longer
        // resolves.
        synchronized(Db) { Db.mfaPending.values.removeAll { it == u.id } } // the stand-in lets the token expire
        type("验证码", totp(secret))
        clickText("验证")
        waitText("过期", substring = true)
        assertFalse(hasTextNow("验证"))
        clickText("返回重新登录")
        waitText("用户名或手机号")
    }

    @Test
    fun registerWithSmsCode() {
        launch()
        clickText("注册新账号")
        type("用户名", unique("r"))
        type("密码", "secret123")
        // "12345" is too short a number, so the error must appear before any code is requested.
        type("手机号", "12345")
        scrollClick("获取验证码")
        waitText("请输入正确的手机号")
        val phone = freshPhone()
        compose.onNodeWithText("手机号").performTextClearance()
        type("手机号", phone)
        scrollClick("获取验证码")
        awaitSmsCodeFilled(phone)
        scrollClick("注册")
        waitText("消息")
    }

    @Test
    fun phoneRegisterOnLoginScreen() {
        launch()
        clickText("手机号快速注册")
        type("用户名", unique("p"))
        type("密码", "secret123")
        val phone = freshPhone()
        type("手机号", phone)
        scrollClick("获取验证码")
        awaitSmsCodeFilled(phone)
        scrollClick("注册并登录")
        waitText("消息")
    }

    @Test
    fun oneTapRegister() {
        launch()
        clickText("注册新账号")
        type("用户名", unique("o"))
        type("密码", "secret123")
        // getLoginToken in the shown PhoneNumberAuthHelper answers at once with a random token.
        scrollClick("本机号码一键注册")
        waitText("消息")
    }

    @Test
    fun logOutFromSettings() {
        val scenario = launch(Peer())
        waitText("消息") // signed in already: the login screen goes straight on
        compose.onNodeWithContentDescription("设置").performClick()
        scrollClick(context.getString(R.string.logout_title))
        waitText("用户名或手机号")
        // Sign-out must clear the stored token, not only leave the screen.
        assertNull(PreferencesManager(context).getTokenSync())
        // After the Activity is recreated, the login screen must still show, which proves the
        // signed-out state was persisted.
        scenario.recreate()
        waitText("用户名或手机号")
        compose.waitForIdle()
        assertFalse(hasTextNow("消息"))
    }
}
