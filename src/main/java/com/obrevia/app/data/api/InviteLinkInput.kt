/*
 * Body of groups.createInviteLink: group conversation, lifetime in hours and use limit.
 */
package com.obrevia.app.data.api

data class InviteLinkInput(val conversationId: Int, val expiresInHours: Int, val maxUses: Int)
