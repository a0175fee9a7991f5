package com.obrevia.app.ui.auth

/**
 * The defaults are the idle form: no countdown and no code to autofill.
 */
data class RegisterUiState(
    val isLoading: Boolean = false,
    val error: String? = null,
    val success: Boolean = false,
    val smsCountdown: Int = 0,
    val sendingSms: Boolean = false,
    val autoFillSmsCode: String? = null
)
