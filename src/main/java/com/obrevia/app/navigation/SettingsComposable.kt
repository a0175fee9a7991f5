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

    /**
     * Both parameters are accepted to fit the host's call shape; only the controller drives
     * navigation.
     */
    @Composable
    operator fun invoke(
        animatedVisibilityScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        // Favorites through data export push their route on top of this screen with no pop
        // options, so back returns here. Pushing one twice stacks a second copy.
        com.obrevia.app.ui.settings.SettingsScreen(
            onNavigateToSessions = settingsAction1(navController),
            onNavigateToBlocked = settingsAction2(navController),
            onNavigateToSettings = settingsAction3(navController),
            onNavigateToFavorites = { navController.navigate(Screen.Favorites.route) },
            onNavigateToDrafts = { navController.navigate(Screen.Drafts.route) },
            onNavigateToReminders = { navController.navigate(Screen.Reminders.route) },
            onNavigateToDeviceManagement = { navController.navigate(Screen.DeviceManagement.route) },
            onNavigateToBanAppeal = { navController.navigate(Screen.BanAppeal.route) },
            onNavigateToDataExport = { navController.navigate(Screen.DataExport.route) },
            onNavigateToPrivacy = settingsAction10(navController),
            onNavigateToNotifications = settingsAction11(navController),
            onNavigateHome = settingsAction12(navController)
        )
    }
}
