/*
 * Sets up the app's navigation host. It starts at login and maps each Screen route to its
 * composable, declaring typed arguments for routes that carry ids, call types or flags. Two
 * effects push a call screen on top of whatever is showing: one reacts to call signals collected
 * from CallNavViewModel, the other opens a call route passed in by the caller once the stack has
 * left login. Both effects and the host use the one controller remembered here, so every navigate
 * call acts on the stack the host renders.
 */
package com.obrevia.app.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext

@Composable
fun NavGraph(incomingCallRoute: String? = null) {
    // The controller is remembered, so recomposition keeps the same back stack; a fresh controller
    // would send the user back to the start destination.
    val navController = rememberNavController()
    // It is obtained above the NavHost, so it is not tied to any destination's back stack entry
    // and stays the same while the user moves between screens.
    val callNavViewModel: CallNavViewModel = hiltViewModel()

    // Open the call screen whenever an incoming call signal arrives.
    LaunchedEffect(Unit) {
        // Keyed on Unit, this collection starts once when NavGraph enters composition and runs
        // until it leaves; recomposition does not restart it.
        callNavViewModel.callSignal.collect { (action, payload) ->
            if (action == "call_incoming") {
                // A missing or non-numeric field falls back to 0, which the check below rejects.
                // For example, a payload with conversationId 12 but no callId gives callId 0, and
                // nothing is opened.
                val convId = payload.optInt("conversationId", 0)
                val callId = payload.optInt("callId", 0)
                // A signal without callType still opens a call screen, treated as audio.
                val callType = payload.optString("callType", "audio")
                // Both ids must be positive; zero or negative values from the payload are dropped
                // without navigating.
                if (convId > 0 && callId > 0) {
                    // navigate with no options pushes a new entry each time, so every matching
                    // signal adds another call screen on top of the current stack.
                    // Signals are emitted on the socket's threads; navigation belongs on the main thread.
                    withContext(Dispatchers.Main) { navController.navigate(Screen.Call.createRoute(convId, callId, callType, true)) }
                }
            }
        }
    }

    // A call opened from PushService's notification (route handed over by MainActivity), shown once
    // past login so that the login screen's move to the conversation list does not pop it.
    LaunchedEffect(incomingCallRoute) {
        // The effect is keyed on the route string, so a new non-null value restarts it, while
        // recomposing with the same string does not.
        if (incomingCallRoute == null) return@LaunchedEffect
        // This suspends until the current entry is something other than login; if the user is
        // already past login, the current entry satisfies it at once.
        navController.currentBackStackEntryFlow.first { it.destination.route != Screen.Login.route }
        // The string must match one of the route patterns declared below, such as
        // Screen.Call.route, or the navigate call throws.
        navController.navigate(incomingCallRoute)
    }

    // Because login is the start destination, any call screen opened through the effects above is
    // placed on top of the login entry or later entries.
    NavHost(navController = navController, startDestination = Screen.Login.route) {
        composable(Screen.Login.route) { loginScreen(navController) }
        composable(Screen.Register.route) { registerScreen(navController) }
        // The token is a string argument parsed from the route path of the two-factor screen.
        composable(
            route = Screen.TwoFactor.route,
            arguments = listOf(navArgument("mfaToken") { type = NavType.StringType }),
        ) { TwoFactorComposable(navController)(this, it) }
        // These destinations are built from the controller and then called with the destination's
        // content scope and its back stack entry.
        composable(Screen.ConversationList.route) { ConversationListComposable(navController)(this, it) }
        composable(
            route = Screen.Chat.route,
            arguments = listOf(navArgument("conversationId") { type = NavType.IntType }),
        ) { ChatRoute(it, navController) }
        composable(Screen.ContactList.route) { ContactListRoute(it, navController) }
        composable(Screen.CreateGroup.route) { createGroupScreen(navController) }
        composable(
            route = Screen.Transfer.route,
            arguments = listOf(navArgument("peerUserId") { type = NavType.IntType }),
        ) { transferScreen(navController, it) }
        composable(Screen.FriendRequests.route) { friendRequestsScreen(navController) }
        composable(Screen.AddContact.route) { addContactScreen(navController) }
        composable(
            route = Screen.ContactDetail.route,
            arguments = listOf(navArgument("userId") { type = NavType.IntType }),
        ) { contactDetailScreen(navController, it) }
        composable(
            route = Screen.GroupSettings.route,
            arguments = listOf(navArgument("conversationId") { type = NavType.IntType }),
        ) { groupSettingsScreen(navController, it) }
        composable(
            route = Screen.GroupAnnouncement.route,
            arguments = listOf(navArgument("conversationId") { type = NavType.IntType }),
        ) { groupAnnouncementScreen(navController, it) }
        // All four arguments are required; isIncoming is parsed as a boolean from the route, and
        // the signal handler above passes true as createRoute's last argument.
        composable(
            route = Screen.Call.route,
            arguments = listOf(
                navArgument("conversationId") { type = NavType.IntType },
                navArgument("callId") { type = NavType.IntType },
                navArgument("callType") { type = NavType.StringType },
                navArgument("isIncoming") { type = NavType.BoolType },
            ),
        ) { callScreen(navController, it) }
        composable(Screen.Moments.route) { momentsScreen(navController) }
        composable(Screen.CreateMoment.route) { NavGraphCreateMomentDestination(navController)(this, it) }
        composable(Screen.Profile.route) { NavGraphProfileDestination(navController)(this, it) }
        composable(Screen.QRCode.route) { NavGraphQrCodeDestination(navController)(this, it) }
        composable(Screen.ProfileEdit.route) { NavGraphProfileEditDestination(navController)(this, it) }
        composable(Screen.Settings.route) { SettingsComposable(navController)(this, it) }
        composable(Screen.PrivacySettings.route) { PrivacySettingsComposable(navController)(this, it) }
        composable(Screen.NotificationSettings.route) { NotificationSettingsComposable(navController)(this, it) }
        composable(Screen.Favorites.route) { FavoritesComposable(navController)(this, it) }
        composable(Screen.Drafts.route) { DraftsComposable(navController)(this, it) }
        composable(Screen.Reminders.route) { RemindersComposable(navController)(this, it) }
        composable(Screen.DeviceManagement.route) { DeviceManagementComposable(navController)(this, it) }
        composable(Screen.BanAppeal.route) { BanAppealComposable(navController)(this, it) }
        composable(Screen.DataExport.route) { DataExportComposable(navController)(this, it) }
        composable(Screen.LanguageSettings.route) { LanguageSettingsComposable(navController)(this, it) }
        composable(Screen.StorageSettings.route) { StorageSettingsComposable(navController)(this, it) }
        composable(Screen.TwoFactorManagement.route) { twoFactorManagementScreen(navController) }
        // The back stack entry is not passed to this screen, but conversationId is still parsed
        // and type-checked when the route matches.
        composable(
            route = Screen.GroupInviteLink.route,
            arguments = listOf(navArgument("conversationId") { type = NavType.IntType }),
        ) { groupInviteLinkScreen(navController) }

        // Both groupId and conversationId must be present as integers for this route to match.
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
            route = Screen.GroupMembers.route,
            arguments = listOf(navArgument("conversationId") { type = NavType.IntType }),
        ) { groupMembersScreen(navController, it) }
        composable(Screen.CallHistory.route) { callHistoryScreen(navController) }
        composable(
            route = Screen.ExportChat.route,
            arguments = listOf(navArgument("conversationId") { type = NavType.IntType }),
        ) { ExportChatRoute(it, navController) }
        // Search gets its back stack entry as well as the controller, like the chat and export
        // routes.
        composable(Screen.Search.route) { SearchRoute(it, navController) }
    }
}
