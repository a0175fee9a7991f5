/*
 * Top-level composables bind each route that has no class of its own to its screen, turning the
 * screen's callbacks into navigate or popBackStack calls on the shared NavHostController. Ids are
 * read from the NavBackStackEntry argument bundle, with a fallback when the bundle or key is
 * absent, and outgoing routes are built through Screen.*.createRoute. Login and registration both
 * finish through openHome. Group settings is the only destination that creates the screen's view
 * model itself, so it can read the loaded group when a button is pressed.
 */
package com.obrevia.app.navigation

import androidx.compose.runtime.Composable
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.obrevia.app.ui.auth.LoginScreen
import com.obrevia.app.ui.auth.RegisterScreen
import com.obrevia.app.ui.calls.CallHistoryScreen
import com.obrevia.app.ui.calls.CallScreen
import com.obrevia.app.ui.contacts.AddContactScreen
import com.obrevia.app.ui.contacts.ContactDetailScreen
import com.obrevia.app.ui.contacts.CreateGroupScreen
import com.obrevia.app.ui.contacts.FriendRequestsScreen
import com.obrevia.app.ui.contacts.TransferScreen
import com.obrevia.app.ui.groups.GroupAnnouncementScreen
import com.obrevia.app.ui.groups.GroupCheckinScreen
import com.obrevia.app.ui.groups.GroupEventsScreen
import com.obrevia.app.ui.groups.GroupInviteLinkScreen
import com.obrevia.app.ui.groups.GroupJoinRequestsScreen
import com.obrevia.app.ui.groups.GroupMembersScreen
import com.obrevia.app.ui.groups.GroupRoleScreen
import com.obrevia.app.ui.groups.GroupSettingsScreen
import com.obrevia.app.ui.groups.GroupSettingsViewModel
import com.obrevia.app.ui.moments.MomentsScreen
import com.obrevia.app.ui.settings.TwoFactorManagementScreen

// Destinations without a class of their own. Each back pops only its own entry.

/** Signed in: the conversation list replaces login, so back cannot return to it. */
private fun NavHostController.openHome() = navigate(Screen.ConversationList.route) {
    // popUpTo pops every entry above Login and, being inclusive, Login too, before
    // ConversationList is pushed. From the register screen, the stack Login, Register becomes just
    // ConversationList, so the registration entry goes as well.
    popUpTo(Screen.Login.route) { inclusive = true }
}

/**
 * MFA carries its token into the TwoFactor route, and the register link pushes on top of login, so
 * back from registration lands here again.
 */
@Composable
internal fun loginScreen(navController: NavHostController) {
    LoginScreen(
        onLoginSuccess = { navController.openHome() },
        onMfaRequired = { mfaToken -> navController.navigate(Screen.TwoFactor.createRoute(mfaToken)) },
        onNavigateToRegister = { navController.navigate(Screen.Register.route) },
    )
}

/**
 * Back pops to whatever opened registration, while a finished registration goes through openHome
 * and clears the login entry beneath.
 */
@Composable
internal fun registerScreen(navController: NavHostController) {
    RegisterScreen(
        onBack = { navController.popBackStack() },
        onRegistered = { navController.openHome() },
    )
}

@Composable
internal fun createGroupScreen(navController: NavHostController) {
    // The new group's chat replaces this screen above the contact list.
    CreateGroupScreen(
        onNavigateBack = { navController.popBackStack() },
        onGroupCreated = NavigateToChatAction(navController),
    )
}

/**
 * Bundle.getInt also yields 0 for a missing key, so a missing bundle and a missing peerUserId both
 * reach TransferScreen as 0.
 */
@Composable
internal fun transferScreen(navController: NavHostController, entry: NavBackStackEntry) {
    TransferScreen(
        peerUserId = entry.arguments?.getInt("peerUserId") ?: 0,
        onNavigateBack = { navController.popBackStack() },
    )
}

@Composable
internal fun friendRequestsScreen(navController: NavHostController) {
    FriendRequestsScreen(onBack = { navController.popBackStack() })
}

@Composable
internal fun addContactScreen(navController: NavHostController) {
    AddContactScreen(onNavigateBack = { navController.popBackStack() })
}

@Composable
internal fun contactDetailScreen(navController: NavHostController, entry: NavBackStackEntry) {
    // Read once and reused for the transfer route, so a transfer opened from here is for the
    // contact being shown.
    val userId = entry.arguments?.getInt("userId") ?: 0
    // Calls started from this screen always pass false as createRoute's fourth argument.
    ContactDetailScreen(
        userId = userId,
        onNavigateBack = PopBackStackAction(navController),
        onNavigateToChat = NavigateToChatAction(navController),
        onNavigateToTransfer = { navController.navigate(Screen.Transfer.createRoute(userId)) },
        // The view model hands over (conversationId, callId, callType) of the call it created.
        onNavigateToCall = { convId, callId, callType ->
            navController.navigate(Screen.Call.createRoute(convId, callId, callType, false))
        },
    )
}

@Composable
internal fun groupSettingsScreen(navController: NavHostController, entry: NavBackStackEntry) {
    // 0 when the entry carries no conversationId, and this value feeds every group sub-route
    // below.
    val convId = entry.arguments?.getInt("conversationId") ?: 0
    // The same view model instance as the screen's (same entry), so the loaded group gives the
    // group id that check-in and events need.
    val vm: GroupSettingsViewModel = hiltViewModel()
    // This is a lambda, so it is read at click time rather than at composition and uses whatever
    // group has loaded by then. Before the group loads it falls back to the conversation id: with
    // convId 7 and no group yet, check-in opens with (7, 7).
    val groupId = { vm.group.value?.id ?: convId }
    // Only check-in and events take a group id; the other sub-routes are built from the
    // conversation id alone.
    GroupSettingsScreen(
        conversationId = convId,
        onBack = { navController.popBackStack() },
        onAnnouncementClick = { navController.navigate(Screen.GroupAnnouncement.createRoute(convId)) },
        onInviteLinkClick = { navController.navigate(Screen.GroupInviteLink.createRoute(convId)) },
        onCheckinClick = { navController.navigate(Screen.GroupCheckin.createRoute(groupId(), convId)) },
        onEventsClick = { navController.navigate(Screen.GroupEvents.createRoute(groupId(), convId)) },
        onJoinRequestsClick = { navController.navigate(Screen.GroupJoinRequests.createRoute(convId)) },
        onRoleManagementClick = { navController.navigate(Screen.GroupRole.createRoute(convId)) },
        onMembersClick = { navController.navigate(Screen.GroupMembers.createRoute(convId)) },
        viewModel = vm,
    )
}

@Composable
internal fun groupAnnouncementScreen(navController: NavHostController, entry: NavBackStackEntry) {
    GroupAnnouncementScreen(
        conversationId = entry.arguments?.getInt("conversationId") ?: 0,
        onBack = { navController.popBackStack() },
    )
}

@Composable
internal fun groupMembersScreen(navController: NavHostController, entry: NavBackStackEntry) {
    GroupMembersScreen(
        conversationId = entry.arguments?.getInt("conversationId") ?: 0,
        onBack = { navController.popBackStack() },
    )
}

// These view models read their ids from the entry's SavedStateHandle.
@Composable
internal fun groupInviteLinkScreen(navController: NavHostController) {
    GroupInviteLinkScreen(onBack = { navController.popBackStack() })
}

@Composable
internal fun groupCheckinScreen(navController: NavHostController) {
    GroupCheckinScreen(onBack = { navController.popBackStack() })
}

@Composable
internal fun groupEventsScreen(navController: NavHostController) {
    GroupEventsScreen(onBack = { navController.popBackStack() })
}

@Composable
internal fun groupJoinRequestsScreen(navController: NavHostController) {
    GroupJoinRequestsScreen(onBack = { navController.popBackStack() })
}

@Composable
internal fun groupRoleScreen(navController: NavHostController) {
    GroupRoleScreen(onBack = { navController.popBackStack() })
}

@Composable
internal fun callScreen(navController: NavHostController, entry: NavBackStackEntry) {
    // Each argument has its own fallback. Both ids become 0, a missing callType string becomes
    // "audio" and a missing isIncoming flag becomes false.
    val args = entry.arguments
    CallScreen(
        conversationId = args?.getInt("conversationId") ?: 0,
        callId = args?.getInt("callId") ?: 0,
        callType = args?.getString("callType") ?: "audio",
        isIncoming = args?.getBoolean("isIncoming") ?: false,
        onNavigateBack = { navController.popBackStack() },
    )
}

@Composable
internal fun callHistoryScreen(navController: NavHostController) {
    CallHistoryScreen(onNavigateBack = { navController.popBackStack() })
}

/**
 * Create is pushed above moments, so popping from the create screen returns here.
 */
@Composable
internal fun momentsScreen(navController: NavHostController) {
    MomentsScreen(
        onNavigateBack = { navController.popBackStack() },
        onNavigateToCreate = { navController.navigate(Screen.CreateMoment.route) },
    )
}

/**
 * Back goes through SettingsPopBackAction rather than the popBackStack lambda that most
 * destinations here use.
 */
@Composable
internal fun twoFactorManagementScreen(navController: NavHostController) {
    TwoFactorManagementScreen(onBack = SettingsPopBackAction(navController))
}
