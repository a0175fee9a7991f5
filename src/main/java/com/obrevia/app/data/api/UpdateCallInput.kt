/*
 * Body of calls.update: the call id and an action string.
 */
package com.obrevia.app.data.api

data class UpdateCallInput(val callId: Int, val action: String)
