/*
 * Places the notification settings screen on the navigation graph, with back navigation handled by
 * popping the stack of the injected NavHostController.
 */
package com.obrevia.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

internal class NotificationSettingsComposable(
    private val navController: NavHostController
) {

    @Composable
    operator fun invoke(
        animatedVisibilityScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        // Going back drops this destination, which in normal use returns the user to the screen
        // that opened it.
        com.obrevia.app.ui.settings.NotificationSettingsScreen(
            onNavigateBack = { navController.popBackStack() }
        )
    }
}
