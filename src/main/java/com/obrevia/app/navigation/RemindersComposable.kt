/*
 * Binds the reminders route to RemindersScreen, whose only exit pops the current back-stack entry.
 */
package com.obrevia.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.obrevia.app.ui.settings.RemindersScreen

/**
 * An instance is called like a function with the route's animation scope and entry.
 */
class RemindersComposable(private val navController: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // Back pops one entry, returning to whichever screen opened reminders.
        RemindersScreen(onBack = { navController.popBackStack() })
    }
}
