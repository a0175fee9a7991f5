package com.obrevia.app.navigation

import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import com.obrevia.app.AppTest
import com.obrevia.app.MainActivity
import com.obrevia.app.Peer
import com.obrevia.app.R
import com.obrevia.app.unique
import org.junit.Test

class NavigationTest : AppTest() {
    private lateinit var scenario: ActivityScenario<MainActivity>

    private fun clickDesc(desc: String) {
        waitUntil { compose.onAllNodesWithContentDescription(desc).fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodesWithContentDescription(desc).onFirst().performClick()
        compose.waitForIdle()
    }

    /** The system back, as the device's back key gives it. */
    private fun back() {
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        compose.waitForIdle()
    }

    /** [text] shows and [previous] has left the screen. */
    private fun shows(text: String, previous: String, substring: Boolean = false) {
        waitText(text, substring)
        waitUntil { !hasTextNow(previous) }
    }

    @Test
    fun mainDestinationsOpenFromTheConversationListAndBackReturns() {
        val me = Peer()
        val group = unique("g")
        Peer().mutate("groups.create", mapOf("name" to group, "memberIds" to listOf(me.id)))
        scenario = launch(me)
        waitText("消息")
        // Each button of the conversation list's top bar, and a text of the screen it opens.
        listOf(
            "搜索" to "搜索用户或聊天记录",
            "通讯录" to "通讯录",
            "朋友圈" to "动态",
            "通话记录" to "Call History",
            "设置" to context.getString(R.string.settings_title),
            "我" to "个人资料",
        ).forEach { (button, text) ->
            clickDesc(button)
            shows(text, "消息")
            back()
            shows("消息", text)
        }
        // Settings rows joined through the action classes; the version row shows only on Settings.
        clickDesc("设置")
        listOf(R.string.privacy_policy_title, R.string.notification_relief_title, R.string.language_title, R.string.storage_title)
            .map(context::getString).forEach { title ->
                waitText(title)
                compose.onNodeWithText(title).performScrollTo().performClick()
                shows(title, "1.0.0-preview")
                back()
                waitText("1.0.0-preview")
            }
        back()
        waitText("消息")
        // A group chat, its settings, and from there its members; back retraces the way.
        clickText(group)
        clickDesc("更多")
        clickText("群聊设置")
        waitText("群聊信息")
        clickText("群成员 (2)")
        shows("群成员", "群聊信息", substring = true)
        back()
        waitText("群聊信息")
        back()
        shows(group, "群聊信息")
        back()
        waitText("消息")
    }

    @Test
    fun registerOpensFromLoginAndBackReturnsToLogin() {
        scenario = launch()
        clickText("注册新账号")
        shows("新用户注册", "注册新账号")
        back()
        shows("注册新账号", "新用户注册")
    }
}
