/*
 * Result of an SMS code request: a success flag, optional error text and an optional code.
 */
package com.obrevia.app.data.model

data class SendSmsCodeResponse(
    val success: Boolean = false,
    val error: String? = null,
    val mockCode: String? = null
)
