/*
 * Binds the export chat destination to ExportChatScreen, whose only callback pops the back stack;
 * no route arguments are read here.
 */
package com.obrevia.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.obrevia.app.ui.settings.ExportChatScreen

@Composable
internal fun AnimatedContentScope.ExportChatRoute(
    backStackEntry: NavBackStackEntry,
    navController: NavHostController
) {
    ExportChatScreen(
        onBack = { navController.popBackStack() }
    )
}
