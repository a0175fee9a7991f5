/*
 * Shows the data export screen as a navigation destination. Its only callback, back, pops the held
 * controller's back stack.
 */
package com.obrevia.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.obrevia.app.ui.settings.DataExportScreen

class DataExportComposable(private val navController: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // If the stack is empty, popBackStack just returns false, and that result is ignored here.
        DataExportScreen(onBack = { navController.popBackStack() })
    }
}
