/*
 * Returns a callback that pops the given controller's back stack when invoked.
 */
package com.obrevia.app.navigation

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController

@Composable
internal fun PopBackStackAction(navController: NavHostController): () -> Unit = {
    navController.popBackStack()
}
