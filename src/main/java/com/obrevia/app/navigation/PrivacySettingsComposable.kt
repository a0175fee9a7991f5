/*
 * Presents the privacy settings screen as a destination whose back action pops the
 * NavHostController it was built with.
 */
package com.obrevia.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

internal class PrivacySettingsComposable(
    private val navController: NavHostController
) {

    @Composable
    operator fun invoke(
        animatedVisibilityScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        // Nothing is passed forward on back, so no result reaches the previous destination through
        // this callback.
        com.obrevia.app.ui.settings.PrivacySettingsScreen(
            onNavigateBack = { navController.popBackStack() }
        )
    }
}
