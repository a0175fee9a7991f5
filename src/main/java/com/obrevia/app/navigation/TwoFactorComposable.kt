package com.obrevia.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

internal class TwoFactorComposable(
    private val navController: NavHostController
) {

    @Composable
    operator fun invoke(
        animatedVisibilityScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        // A missing argument becomes an empty string rather than null. Navigation has already
        // decoded the argument, so it is used as it is.
        val mfaToken = backStackEntry.arguments?.getString("mfaToken") ?: ""
        
        com.obrevia.app.ui.auth.TwoFactorScreen(
            mfaToken = mfaToken,
            onVerified = {
                navController.navigate(Screen.ConversationList.route) {
                    // Inclusive pop removes login and this screen, so back from the conversation
                    // list cannot reach either auth screen.
                    popUpTo(Screen.Login.route) { inclusive = true }
                }
            },
            onBack = { navController.popBackStack() }
        )
    }
}
