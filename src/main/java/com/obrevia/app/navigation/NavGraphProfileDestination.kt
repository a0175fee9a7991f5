/*
 * Composable destination for the profile screen that turns each screen callback into a call on the
 * shared navigation controller. Back pops the current entry, and five callbacks push the edit, QR
 * code, favorites, two-factor and device screens by route. The auth callback instead goes to
 * login.
 */
package com.obrevia.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.obrevia.app.ui.profile.ProfileScreen

internal class NavGraphProfileDestination(
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        ProfileScreen(
            onBackClick = { navController.popBackStack() },
            onNavigateToEdit = { navController.navigate(Screen.ProfileEdit.route) },
            onNavigateToQR = { navController.navigate(Screen.QRCode.route) },
            onNavigateToFavorites = { navController.navigate(Screen.Favorites.route) },
            onNavigateToSecurity = { navController.navigate(Screen.TwoFactorManagement.route) },
            onNavigateToDevices = { navController.navigate(Screen.DeviceManagement.route) },
            onNavigateToAuth = {
                // Clear the whole back stack so the user cannot navigate back after leaving
                navController.navigate(Screen.Login.route) {
                    // popUpTo(0) with inclusive set removes every entry, the root included, before
                    // login is pushed, so login ends up alone on the stack.
                    popUpTo(0) { inclusive = true }
                }
            },
        )
    }
}
