/*
 * Binds the search destination to SearchScreen: back pops the stack, and a chosen chat or contact
 * id is turned into the matching route and pushed.
 */
package com.obrevia.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.obrevia.app.ui.search.SearchScreen

@Composable
internal fun AnimatedContentScope.SearchRoute(
    backStackEntry: NavBackStackEntry,
    navController: NavHostController
) {
    // Chats opened here are pushed without popUpTo, unlike NavigateToChatAction.
    SearchScreen(
        onNavigateBack = { navController.popBackStack() },
        onNavigateToChat = { chatId -> navController.navigate(Screen.Chat.createRoute(chatId)) },
        onNavigateToContact = { contactId -> navController.navigate(Screen.ContactDetail.createRoute(contactId)) }
    )
}
