package com.obrevia.app.navigation

import androidx.navigation.NavHostController

internal class LoginNavigationAction(
    private val navController: NavHostController,
) : () -> Unit {
    override operator fun invoke() {
        // Clear the whole back stack so the user cannot navigate back after leaving
        navController.navigate(Screen.Login.route) {
            // Setting inclusive also drops the start destination, so Login ends as the only entry.
            popUpTo(0) { inclusive = true }
        }
    }
}
