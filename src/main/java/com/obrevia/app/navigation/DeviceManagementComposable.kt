/*
 * Shows the device management screen as a navigation destination, with back wired to popping the
 * held nav controller.
 */
package com.obrevia.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.obrevia.app.ui.settings.DeviceManagementScreen

class DeviceManagementComposable(private val navController: NavHostController) {
    /**
     * The parameters mirror those a Compose Navigation destination's content receives.
     */
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        DeviceManagementScreen(onBack = { navController.popBackStack() })
    }
}
