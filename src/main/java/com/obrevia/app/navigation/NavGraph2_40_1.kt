package com.obrevia.app.navigation

import androidx.navigation.NavHostController

/**
 * As a () -> Unit, an instance can be passed straight to an onBack parameter.
 */
class NavGraph2_40_1(private val navController: NavHostController) : () -> Unit {
    override operator fun invoke() {
        navController.popBackStack()
    }
}
