/*
 * Binds the contact list destination to ContactListScreen and maps each of its callbacks to a
 * navigation call: back pops the stack, and the other callbacks push routes.
 */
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
    // Only contact detail is built from an argument, the clicked id; friend requests, add contact
    // and create group push fixed route strings.
    ContactListScreen(
        onBack = { navController.popBackStack() },
        onContactClick = { contactId ->
            navController.navigate(Screen.ContactDetail.createRoute(contactId))
        },
        onFriendRequestsClick = {
            navController.navigate(Screen.FriendRequests.route)
        },
        onAddContactClick = {
            navController.navigate(Screen.AddContact.route)
        },
        onCreateGroupClick = {
            navController.navigate(Screen.CreateGroup.route)
        }
    )
}
