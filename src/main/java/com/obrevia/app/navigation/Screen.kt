/*
 * Each screen is a singleton holding one route pattern, where braces mark argument segments. Every
 * parameterised screen also has a createRoute that builds a concrete route by plain string
 * interpolation. The output of createRoute must keep the same segment count and order as the
 * pattern, or the two will not match. TwoFactor is the only screen that encodes its argument.
 */
package com.obrevia.app.navigation

import android.net.Uri

/**
 * Being sealed, every subclass is declared here, so a when over Screen can be exhaustive, and
 * comparing objects compares identity.
 */
sealed class Screen(val route: String) {
    object Login : Screen("login")
    object Register : Screen("register")
    object ConversationList : Screen("conversation_list")
    object ContactList : Screen("contact_list")
    object Settings : Screen("settings")
    object AddContact : Screen("add_contact")
    object CreateGroup : Screen("create_group")
    object FriendRequests : Screen("friend_requests")

    object Chat : Screen("chat/{conversationId}") {
        /**
         * createRoute(12) gives "chat/12". A negative id such as -3 still makes one segment,
         * "chat/-3".
         */
        fun createRoute(conversationId: Int) = "chat/$conversationId"
    }
    object Profile : Screen("profile")
    object GroupMembers : Screen("group_members/{conversationId}") {
        fun createRoute(conversationId: Int) = "group_members/$conversationId"
    }
    object NotificationSettings : Screen("notification_settings")
    object PrivacySettings : Screen("privacy_settings")
    object DataExport : Screen("data_export")

    object QRCode : Screen("qr_code")
    object Search : Screen("search")

    object GroupSettings : Screen("group_settings/{conversationId}") {
        fun createRoute(conversationId: Int) = "group_settings/$conversationId"
    }
    object GroupInviteLink : Screen("group_invite/{conversationId}") {
        fun createRoute(conversationId: Int) = "group_invite/$conversationId"
    }
    object GroupAnnouncement : Screen("group_announcement/{conversationId}") {
        fun createRoute(conversationId: Int) = "group_announcement/$conversationId"
    }

    /**
     * Four arguments fill four segments in the order conversationId, callId, callType, isIncoming.
     * For example, createRoute(5, 42, "video", true) gives "call/5/42/video/true".
     */
    object Call : Screen("call/{conversationId}/{callId}/{callType}/{isIncoming}") {
        /**
         * callType is inserted unencoded, so a value holding "/" adds segments and no longer
         * matches the pattern. The Boolean is written as the text "true" or "false".
         */
        fun createRoute(
            conversationId: Int,
            callId: Int,
            callType: String,
            isIncoming: Boolean
        ) = "call/$conversationId/$callId/$callType/$isIncoming"
    }

    object DeviceManagement : Screen("device_management")

    object Moments : Screen("moments")
    object CreateMoment : Screen("create_moment")

    object Transfer : Screen("transfer/{peerUserId}") {
        fun createRoute(peerUserId: Int) = "transfer/$peerUserId"
    }
    object GroupRole : Screen("group_role/{conversationId}") {
        fun createRoute(conversationId: Int) = "group_role/$conversationId"
    }
    object GroupJoinRequests : Screen("group_join_requests/{conversationId}") {
        fun createRoute(conversationId: Int) = "group_join_requests/$conversationId"
    }

    object CallHistory : Screen("call_history")
    object ContactDetail : Screen("contact_detail/{userId}") {
        fun createRoute(userId: Int) = "contact_detail/$userId"
    }
    object Reminders : Screen("reminders")
    object StorageSettings : Screen("storage_settings")
    object LanguageSettings : Screen("language_settings")
    object Favorites : Screen("favorites")
    object Drafts : Screen("drafts")
    object ExportChat : Screen("export_chat/{conversationId}") {
        fun createRoute(conversationId: Int) = "export_chat/$conversationId"
    }
    object ProfileEdit : Screen("profile_edit")
    object BanAppeal : Screen("ban_appeal")

    // 两步验证：mfaToken 经 URL 编码后放入路由
    object TwoFactor : Screen("two_factor/{mfaToken}") {
        /**
         * Percent encoding turns "/" into "%2F", spaces into "%20" and "+" into "%2B", so a token like
         * "a/b c" becomes "a%2Fb%20c" and stays one path segment; navigation decodes it once.
         */
        fun createRoute(mfaToken: String) = "two_factor/${Uri.encode(mfaToken)}"
    }
    object TwoFactorManagement : Screen("two_factor_management")

    // 群成员活动/事件
    object GroupEvents : Screen("group_events/{groupId}/{conversationId}") {
        /**
         * Both arguments are Int, so swapping them still yields a well-formed route that points at
         * different ids. For example, createRoute(7, 30) gives "group_events/7/30" with groupId
         * first.
         */
        fun createRoute(groupId: Int, conversationId: Int) = "group_events/$groupId/$conversationId"
    }

    // 群打卡
    object GroupCheckin : Screen("group_checkin/{groupId}/{conversationId}") {
        /**
         * This uses the same argument order as GroupEvents: groupId first, then conversationId.
         */
        fun createRoute(groupId: Int, conversationId: Int) = "group_checkin/$groupId/$conversationId"
    }
}
