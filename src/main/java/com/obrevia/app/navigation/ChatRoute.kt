/*
 * Binds the chat destination. It reads the conversation id from the back stack entry's arguments
 * and hands it to ChatScreen, together with callbacks that pop back or push the group settings,
 * call, export or contact detail routes.
 */
package com.obrevia.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.obrevia.app.ui.chat.ChatScreen

@Composable
internal fun AnimatedContentScope.ChatRoute(
    backStackEntry: NavBackStackEntry,
    navController: NavHostController
) {
    // Without route arguments nothing is shown
    val args = backStackEntry.arguments ?: return
    // Bundle.getInt returns 0 when the key is absent, so a missing id opens conversation 0 instead
    // of returning.
    val chatId = args.getInt("conversationId")
    ChatScreen(
        conversationId = chatId,
        onBack = { navController.popBackStack() },
        onGroupSettings = { navController.navigate(Screen.GroupSettings.createRoute(chatId)) },
        onCallClick = { type -> navController.navigate(Screen.Call.createRoute(chatId, 0, type, false)) },
        onExport = { conversationId -> navController.navigate(Screen.ExportChat.createRoute(conversationId)) },
        onPrivateSettings = { contactId -> navController.navigate(Screen.ContactDetail.createRoute(contactId)) }
    )
}
