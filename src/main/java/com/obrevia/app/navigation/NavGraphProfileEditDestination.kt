/*
 * Composable destination that shows the profile editing screen; its back callback pops the top
 * entry from the navigation controller passed in at construction.
 */
package com.obrevia.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.obrevia.app.ui.profile.ProfileEditScreen

internal class NavGraphProfileEditDestination(
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        ProfileEditScreen(onBackClick = { navController.popBackStack() })
    }
}
