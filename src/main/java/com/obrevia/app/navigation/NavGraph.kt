package com.obrevia.app.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument

@Composable
fun NavGraph() {
    val navController = rememberNavController()
    // Obtained outside the NavHost, so this ViewModel is scoped to the enclosing owner rather than
    // to any destination, and the signal listener keeps running across screen changes.
    val callNavViewModel: CallNavViewModel = hiltViewModel()

    // Open the call screen whenever an incoming call signal arrives.
    LaunchedEffect(Unit) {
        // Keyed on Unit, so collection starts once and is cancelled only when NavGraph leaves
        // composition. optInt and optString suggest payload is an org.json JSONObject.
        callNavViewModel.callSignal.collect { (action, payload) ->
            if (action == "call_incoming") {
                // optInt yields 0 when the key is absent or not numeric, so 0 marks a missing id
                // here.
                val convId = payload.optInt("conversationId", 0)
                val callId = payload.optInt("callId", 0)
                // A missing callType falls back to "audio".
                val callType = payload.optString("callType", "audio")
                // Both ids must be positive. A payload lacking either one is dropped without
                // navigating.
                if (convId > 0 && callId > 0) {
                    // navigate with no options pushes a new entry each time, so every matching
                    // signal adds another call screen on top of the current stack.
                    navController.navigate(Screen.Call.createRoute(convId, callId, callType, true))
                }
            }
        }
    }

    // Every fresh NavGraph begins at Login.
    NavHost(navController = navController, startDestination = Screen.Login.route) {
        composable(Screen.Login.route) { loginScreen(navController) }
        // Each navArgument name must match a placeholder in the route string. IntType and BoolType
        // arguments are parsed from the route text when navigating.
        composable(
            route = Screen.TwoFactor.route,
            arguments = listOf(navArgument("mfaToken") { type = NavType.StringType }),
        ) { twoFactorScreen(navController) }
        composable(Screen.ConversationList.route) { conversationListScreen(navController) }
        composable(
            route = Screen.Chat.route,
            arguments = listOf(navArgument("conversationId") { type = NavType.IntType }),
        ) { chatScreen(navController) }
        composable(Screen.ContactList.route) { contactListScreen(navController) }
        composable(Screen.CreateGroup.route) { createGroupScreen(navController) }
        composable(
            route = Screen.Transfer.route,
            arguments = listOf(navArgument("peerUserId") { type = NavType.IntType }),
        ) { transferScreen(navController) }
        composable(Screen.FriendRequests.route) { friendRequestsScreen(navController) }
        composable(Screen.AddContact.route) { addContactScreen(navController) }
        composable(
            route = Screen.ContactDetail.route,
            arguments = listOf(navArgument("userId") { type = NavType.IntType }),
        ) { contactDetailScreen(navController) }
        composable(
            route = Screen.GroupSettings.route,
            arguments = listOf(navArgument("conversationId") { type = NavType.IntType }),
        ) { groupSettingsScreen(navController) }
        composable(
            route = Screen.GroupAnnouncement.route,
            arguments = listOf(navArgument("conversationId") { type = NavType.IntType }),
        ) { groupAnnouncementScreen(navController) }
        // The order and types here must agree with what Screen.Call.createRoute writes, for
        // example conversationId 5, callId 9, "audio", true.
        composable(
            route = Screen.Call.route,
            arguments = listOf(
                navArgument("conversationId") { type = NavType.IntType },
                navArgument("callId") { type = NavType.IntType },
                navArgument("callType") { type = NavType.StringType },
                navArgument("isIncoming") { type = NavType.BoolType },
            ),
        ) { callScreen(navController) }
        composable(Screen.Moments.route) { momentsScreen(navController) }
        composable(Screen.CreateMoment.route) { createMomentScreen(navController) }
        composable(Screen.Profile.route) { profileScreen(navController) }
        composable(Screen.QRCode.route) { qrCodeScreen(navController) }
        composable(Screen.ProfileEdit.route) { profileEditScreen(navController) }
        composable(Screen.Settings.route) { settingsScreen(navController) }
        composable(Screen.PrivacySettings.route) { privacySettingsScreen(navController) }
        composable(Screen.NotificationSettings.route) { notificationSettingsScreen(navController) }
        composable(Screen.Favorites.route) { favoritesScreen(navController) }
        composable(Screen.Drafts.route) { draftsScreen(navController) }
        composable(Screen.Reminders.route) { remindersScreen(navController) }
        composable(Screen.DeviceManagement.route) { deviceManagementScreen(navController) }
        composable(Screen.BanAppeal.route) { banAppealScreen(navController) }
        composable(Screen.DataExport.route) { dataExportScreen(navController) }
        composable(Screen.LanguageSettings.route) { languageSettingsScreen(navController) }
        composable(Screen.StorageSettings.route) { storageSettingsScreen(navController) }
        composable(Screen.TwoFactorManagement.route) { twoFactorManagementScreen(navController) }
        composable(
            route = Screen.GroupInviteLink.route,
            arguments = listOf(navArgument("conversationId") { type = NavType.IntType }),
        ) { groupInviteLinkScreen(navController) }

        // Check-in and events take both groupId and conversationId, and both must be integers in
        // the route.
        composable(
            route = Screen.GroupCheckin.route,
            arguments = listOf(
                navArgument("groupId") { type = NavType.IntType },
                navArgument("conversationId") { type = NavType.IntType },
            ),
        ) { groupCheckinScreen(navController) }
        composable(
            route = Screen.GroupEvents.route,
            arguments = listOf(
                navArgument("groupId") { type = NavType.IntType },
                navArgument("conversationId") { type = NavType.IntType },
            ),
        ) { groupEventsScreen(navController) }
        composable(
            route = Screen.GroupJoinRequests.route,
            arguments = listOf(navArgument("conversationId") { type = NavType.IntType }),
        ) { groupJoinRequestsScreen(navController) }
        composable(
            route = Screen.GroupRole.route,
            arguments = listOf(navArgument("conversationId") { type = NavType.IntType }),
        ) { groupRoleScreen(navController) }
        composable(
            route = Screen.ExportChat.route,
            arguments = listOf(navArgument("conversationId") { type = NavType.IntType }),
        ) { exportChatScreen(navController) }
        composable(Screen.Search.route) { searchScreen(navController) }
    }
}
