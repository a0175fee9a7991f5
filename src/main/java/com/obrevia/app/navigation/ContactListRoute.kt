package com.obrevia.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.obrevia.app.ui.contacts.ContactListScreen

@Composable
internal fun AnimatedContentScope.ContactListRoute(
    backStackEntry: NavBackStackEntry,
    navController: NavHostController
) {
    // Every action pushes a new screen above the list without popping anything, so Back from each
    // of them returns here.
    ContactListScreen(
        onNavigateBack = { navController.popBackStack() },
        onContactClick = { contactId ->
            navController.navigate(Screen.ContactDetail.createRoute(contactId))
        },
        onNavigateToFriendRequests = {
            navController.navigate(Screen.FriendRequests.route)
        },
        onNavigateToAddContact = {
            navController.navigate(Screen.AddContact.route)
        },
        onNavigateToCreateGroup = {
            navController.navigate(Screen.CreateGroup.route)
        }
    )
}
