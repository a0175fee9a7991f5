/*
 * Shows the conversation list as a navigation destination and turns each of its seven open
 * callbacks into a navigate call on the held controller.
 */
package com.obrevia.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.obrevia.app.ui.chat.ConversationListScreen

class ConversationListComposable(private val navController: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        ConversationListScreen(
            onOpenChat = { navController.navigate(Screen.Chat.createRoute(it)) },
            onOpenContacts = { navController.navigate(Screen.ContactList.route) },
            onOpenMoments = { navController.navigate(Screen.Moments.route) },
            onOpenProfile = { navController.navigate(Screen.Profile.route) },
            onOpenSearch = { navController.navigate(Screen.Search.route) },
            onOpenSettings = { navController.navigate(Screen.Settings.route) },
            onOpenCallHistory = { navController.navigate(Screen.CallHistory.route) }
        )
    }
}
