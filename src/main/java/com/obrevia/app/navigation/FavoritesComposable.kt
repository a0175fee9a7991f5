/*
 * Hosts the favorites screen as a navigation destination, wiring its only callback, back
 * navigation, to the NavHostController passed in at construction.
 */
package com.obrevia.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

internal class FavoritesComposable(
    private val navController: NavHostController
) {

    @Composable
    operator fun invoke(
        animatedVisibilityScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        // The lambda holds the controller, so each back press pops whatever entry currently tops
        // the stack.
        com.obrevia.app.ui.settings.FavoritesScreen(
            onNavigateBack = { navController.popBackStack() }
        )
    }
}
