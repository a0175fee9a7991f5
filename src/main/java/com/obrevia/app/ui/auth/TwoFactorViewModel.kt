/*
 * Submits a two-factor code together with an MFA token through AuthRepository.loginWithTotp and
 * reports the outcome as three separate flows. Before each attempt, verify resets loading, error
 * and shouldRestart, so an earlier failure's restart flag never carries over. On success it only
 * clears loading and calls the caller's callback. On failure it publishes a readable message and
 * checks that message's text to decide whether the user must start login again.
 */
package com.obrevia.app.ui.auth

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obrevia.app.data.repository.AuthRepository
import com.obrevia.app.util.userMessage
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class TwoFactorViewModel @Inject constructor(
    private val authRepo: AuthRepository
) : ViewModel() {

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading

    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error

    /** 错误信息含“过期”“无效”“过多”时需要重新登录 */
    private val _shouldRestart = MutableStateFlow(false)
    val shouldRestart: StateFlow<Boolean> = _shouldRestart

    /**
     * onSuccess is called from the launched coroutine after loading is cleared, not directly
     * inside verify.
     */
    fun verify(mfaToken: String, code: String, onSuccess: () -> Unit) {
        _isLoading.value = true
        _error.value = null
        _shouldRestart.value = false

        viewModelScope.launch {
            val result = authRepo.loginWithTotp(mfaToken, code)
            result.fold(
                onSuccess = {
                    _isLoading.value = false
                    onSuccess()
                },
                onFailure = { throwable ->
                    _isLoading.value = false
                    val friendlyError = throwable.userMessage("验证失败")
                    _error.value = friendlyError
                    if (friendlyError.contains("过期") ||
                        friendlyError.contains("无效") ||
                        friendlyError.contains("过多")) {
                        // The check reads the userMessage text, so it depends on that wording: a
                        // message containing "过期" sets the flag, while the fallback "验证失败" does
                        // not.
                        _shouldRestart.value = true
                    }
                }
            )
        }
    }
}
