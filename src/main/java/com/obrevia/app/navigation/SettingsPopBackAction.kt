/*
 * A no-argument function object that pops the top entry off the navigation back stack.
 */
package com.obrevia.app.navigation

import androidx.navigation.NavHostController

internal class SettingsPopBackAction(
    private val navController: NavHostController,
) : () -> Unit {
    override operator fun invoke() {
        navController.popBackStack()
    }
}
