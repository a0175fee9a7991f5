/*
 * Call creation reply; both id and callId are nullable and default to null.
 */
package com.obrevia.app.data.api

data class CreateCallResult(val id: Int? = null, val callId: Int? = null)
