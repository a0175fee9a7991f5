/*
 * Pairs a conversation id with a ttl that may be null.
 */
package com.obrevia.app.data.api

data class DisappearingInput(val conversationId: Int, val ttl: Int?)
