/*
 * Shows the drafts screen as a navigation destination and gives it a back callback that pops the
 * shared NavHostController's back stack.
 */
package com.obrevia.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

internal class DraftsComposable(
    private val navController: NavHostController
) {

    @Composable
    operator fun invoke(
        animatedVisibilityScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        // Popping removes this entry so the previous destination shows again, and no route
        // argument is read here.
        com.obrevia.app.ui.settings.DraftsScreen(
            onNavigateBack = { navController.popBackStack() }
        )
    }
}
