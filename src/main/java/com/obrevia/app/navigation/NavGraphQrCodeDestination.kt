/*
 * Composable destination that shows the QR code screen, whose back callback pops the top entry
 * from the navigation controller it was built with.
 */
package com.obrevia.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.obrevia.app.ui.profile.QRCodeScreen

internal class NavGraphQrCodeDestination(
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        QRCodeScreen(onBackClick = { navController.popBackStack() })
    }
}
