/*
 * Composable destination that shows the moment-creation screen and wires its back callback to pop
 * the top entry off the navigation controller passed in at construction, returning to the previous
 * screen.
 */
package com.obrevia.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.obrevia.app.ui.moments.CreateMomentScreen

internal class NavGraphCreateMomentDestination(
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        CreateMomentScreen(
            onNavigateBack = { navController.popBackStack() },
        )
    }
}
