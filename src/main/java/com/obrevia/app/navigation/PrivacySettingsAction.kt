/*
 * A no-argument function object that pushes the privacy settings screen onto the navigation stack.
 */
package com.obrevia.app.navigation

import androidx.navigation.NavHostController

internal class PrivacySettingsAction(
    private val navController: NavHostController,
) : () -> Unit {
    override operator fun invoke() {
        navController.navigate(Screen.PrivacySettings.route)
    }
}
