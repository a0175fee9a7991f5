/*
 * Shows the language settings screen as a navigation destination, with back wired to popping the
 * held nav controller.
 */
package com.obrevia.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.obrevia.app.ui.settings.LanguageSettingsScreen

class LanguageSettingsComposable(private val navController: NavHostController) {
    /**
     * The scope and back stack entry follow the Compose Navigation content signature.
     */
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        LanguageSettingsScreen(onBack = { navController.popBackStack() })
    }
}
