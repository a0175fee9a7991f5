/*
 * Shows the ban appeal screen as a navigation destination, with its back action wired to the held
 * nav controller.
 */
package com.obrevia.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.obrevia.app.ui.settings.BanAppealScreen

class BanAppealComposable(private val navController: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // Back pops the top entry, which returns to the destination that opened this screen.
        BanAppealScreen(onBack = { navController.popBackStack() })
    }
}
