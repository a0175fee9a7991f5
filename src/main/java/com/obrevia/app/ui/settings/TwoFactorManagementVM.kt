package com.obrevia.app.ui.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obrevia.app.data.api.AuthApi
import com.obrevia.app.data.repository.AuthRepository
import com.obrevia.app.util.userMessage
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * TOTP 2FA management view model.
 *
 * Flow:
 *   1. on init, call [loadStatus] to learn whether 2FA is enabled.
 *   2. user taps "enable" → [startSetup] generates a fresh secret pair → we
 *      render it as `otpauth://…` URI for the QR code display.
 *   3. user scans + types current code → [verifyAndEnable]; on success enabled
 *      flips true and we fetch backup codes once for the user to copy.
 *   4. to disable, user enters current code → [disable].
 */
@HiltViewModel
class TwoFactorManagementVM @Inject constructor(
    private val repo: AuthRepository,
    private val authApi: AuthApi
) : ViewModel() {

    /**
     * Stays null until loadStatus succeeds, so null means "unknown" rather than "disabled"; a
     * failed load leaves it null.
     */
    private val _enabled = MutableStateFlow<Boolean?>(null)
    val enabled: StateFlow<Boolean?> = _enabled.asStateFlow()

    private val _setup = MutableStateFlow<SetupState?>(null)
    val setup: StateFlow<SetupState?> = _setup.asStateFlow()

    private val _backupCodes = MutableStateFlow<List<String>>(emptyList())
    val backupCodes: StateFlow<List<String>> = _backupCodes.asStateFlow()

    private val _busy = MutableStateFlow(false)
    val busy: StateFlow<Boolean> = _busy.asStateFlow()

    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error.asStateFlow()

    init { loadStatus() }

    fun loadStatus() {
        viewModelScope.launch {
            runCatching {
                // Response json carries an `enabled` flag
                val env = authApi.mfaStatus()
                val json = env.result?.data?.json ?: emptyMap()
                // A missing or non-boolean `enabled` counts as disabled.
                _enabled.value = (json["enabled"] as? Boolean) ?: false
            }.onFailure { _error.value = it.userMessage("获取 2FA 状态失败") }
        }
    }

    fun startSetup() {
        viewModelScope.launch {
            _busy.value = true
            try {
                // A failed result is reported as a missing secret
                val body = repo.mfaSetup().getOrNull() ?: error("生成密钥失败")
                _setup.value = SetupState(
                    secret = body["secret"] ?: "",
                    issuer = body["issuer"] ?: "Obrevia",
                    accountName = body["accountName"] ?: ""
                )
            } catch (e: Throwable) {
                _error.value = e.userMessage("开启 2FA 失败")
            } finally {
                _busy.value = false
            }
        }
    }

    fun verifyAndEnable(code: String) {
        viewModelScope.launch {
            _busy.value = true
            repo.mfaVerify(code).fold(
                onSuccess = {
                    _setup.value = null
                    _enabled.value = true
                    loadBackupCodes()
                },
                onFailure = { _error.value = it.userMessage("验证码错误或已过期") }
            )
            // loadBackupCodes runs in its own coroutine, so busy clears before the codes arrive.
            _busy.value = false
        }
    }

    fun loadBackupCodes() {
        viewModelScope.launch {
            // A failure leaves the previous codes in place and is shown.
            runCatching {
                val env = authApi.mfaBackupCodes()
                val codes = env.result?.data?.json ?: emptyList()
                _backupCodes.value = codes
            }.onFailure { _error.value = it.userMessage("获取备用码失败") }
        }
    }

    fun disable(code: String) {
        viewModelScope.launch {
            _busy.value = true
            repo.mfaDisable(code).fold(
                onSuccess = {
                    _enabled.value = false
                    _backupCodes.value = emptyList()
                },
                onFailure = { _error.value = it.userMessage("关闭 2FA 失败") }
            )
            // Backup codes are cleared along with the flag, so a disabled account shows none.
            _busy.value = false
        }
    }

    /**
     * Only clears local state; no server call is made.
     */
    fun cancelSetup() { _setup.value = null }

    /** Surface an error message from the UI. */
    fun reportError(msg: String) { _error.value = msg }

    data class SetupState(
        val secret: String,
        val issuer: String,
        val accountName: String
    ) {
        /** otpauth:// URI suitable for QR codes. */
        val otpAuthUrl: String
            get() =
                "otpauth://totp/$issuer:$accountName?secret=$secret&issuer=$issuer&algorithm=SHA1&digits=6&period=30"
    }
}
