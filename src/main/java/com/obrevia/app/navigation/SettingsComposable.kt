/*
 * Builds the settings destination by turning each screen callback into a step on one shared
 * NavHostController. Some callbacks navigate to a Screen route directly, others are action objects
 * made from the same controller, and logout is handed to the profile view model.
 */
package com.obrevia.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

/**
 * Settings screen with navigation callbacks to feature screens.
 */
internal class SettingsComposable(
    private val navController: NavHostController
) {

    @Composable
    operator fun invoke(
        animatedVisibilityScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        // hiltViewModel takes the current ViewModelStoreOwner, here the back stack entry, so the
        // same ProfileVM instance is kept across recompositions of this destination.
        val profileVm: com.obrevia.app.ui.profile.ProfileVM = androidx.hilt.navigation.compose.hiltViewModel()
        // Each navigate call pushes its route above settings, so going back from those screens
        // lands here again.
        com.obrevia.app.ui.settings.SettingsScreen(
            onBack = SettingsPopBackAction(navController),
            onPrivacyClick = PrivacySettingsAction(navController),
            onNotificationClick = NotificationSettingsAction(navController),
            onFavoritesClick = { navController.navigate(Screen.Favorites.route) },
            onDraftsClick = { navController.navigate(Screen.Drafts.route) },
            onRemindersClick = { navController.navigate(Screen.Reminders.route) },
            onDeviceManagementClick = { navController.navigate(Screen.DeviceManagement.route) },
            onBanAppealClick = { navController.navigate(Screen.BanAppeal.route) },
            onDataExportClick = { navController.navigate(Screen.DataExport.route) },
            onLanguageClick = LanguageSettingsAction(navController),
            onStorageClick = StorageSettingsAction(navController),
            // The session is ended first (as Profile's logout does), so the login screen's auto-login
            // does not send the user straight back in.
            onLogout = { profileVm.logout(LoginNavigationAction(navController)) }
        )
    }
}
