/*
 * A no-argument function object that pushes the notification settings screen onto the navigation
 * back stack.
 */
package com.obrevia.app.navigation

import androidx.navigation.NavHostController

internal class NotificationSettingsAction(
    private val navController: NavHostController,
) : () -> Unit {
    override operator fun invoke() {
        navController.navigate(Screen.NotificationSettings.route)
    }
}
