package com.obrevia.app.navigation

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController

@Composable
internal fun NavigateToChatAction(navController: NavHostController): (Int) -> Unit = { chatId ->
    // Keeps the contact list on the back stack below the opened chat
    navController.navigate(Screen.Chat.createRoute(chatId)) {
        // Clears entries above the contact list first; if the list is not on the stack, nothing is
        // popped.
        popUpTo(Screen.ContactList.route) {
            inclusive = false
        }
    }
}
