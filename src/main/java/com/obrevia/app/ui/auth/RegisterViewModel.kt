/*
 * Drives a registration screen through one RegisterUiState flow, replacing it with updated copies.
 * Plain registration passes the form fields to AuthRepository.register. One-tap registration first
 * gets a token from AliyunNumberAuthHelper, then takes the same register path with phone and SMS
 * code set to null. Sending an SMS code checks the phone, asks the repository to send, then runs a
 * 60-second cooldown in the same coroutine. If the repository returns a code, it is pushed into
 * mockSmsCode after a random delay and stays there until clearAutoFillSmsCode or the next send
 * clears it.
 */
package com.obrevia.app.ui.auth

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obrevia.app.data.repository.AuthRepository
import com.obrevia.app.service.AliyunNumberAuthHelper
import com.obrevia.app.util.userMessage
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * smsCountdown and sendingSms together block sendSmsCode, and registered becomes true only through
 * the full state reset in register.
 */
data class RegisterUiState(
    val isLoading: Boolean = false,
    val errorMessage: String? = null,
    val registered: Boolean = false,
    /** 短信倒计时（秒），> 0 表示冷却中 */
    val smsCountdown: Int = 0,
    val sendingSms: Boolean = false,
    /** 测试版自动填入的验证码，null 表示无 */
    val mockSmsCode: String? = null
)

@HiltViewModel
class RegisterViewModel @Inject constructor(
    private val repo: AuthRepository,
    /** Application 级 Context，用于创建一键登录 Helper */
    @ApplicationContext private val appContext: Context
) : ViewModel() {
    /**
     * Most updates copy the current value, so unrelated fields such as a running countdown
     * survive.
     */
    private val _state = MutableStateFlow(RegisterUiState())
    val state: StateFlow<RegisterUiState> = _state

    fun register(
        username: String, password: String,
        nickname: String?, email: String?, inviteCode: String?,
        phone: String?, smsCode: String?,
        /** 一键登录获取的阿里云 Token */
        aliyunNumberAuthToken: String? = null
    ) {
        viewModelScope.launch {
            _state.value = _state.value.copy(isLoading = true, errorMessage = null)
            // On success the whole state becomes a fresh RegisterUiState(registered = true),
            // clearing loading, errors, countdown and any autofill code; on failure only loading
            // and the message change.
            repo.register(username, password, nickname, email, inviteCode, phone, smsCode, aliyunNumberAuthToken)
                .onSuccess { _state.value = RegisterUiState(registered = true) }
                .onFailure { _state.value = _state.value.copy(isLoading = false, errorMessage = it.userMessage("注册失败")) }
        }
    }

    /**
     * 一键登录注册：通过 SDK 获取阿里云 Token 后调用 register。
     */
    fun oneTapRegister(username: String, password: String, nickname: String?, email: String?, inviteCode: String?) {
        // Checked before launching, so an unavailable helper reports an error without ever setting
        // isLoading.
        if (!AliyunNumberAuthHelper.isAvailable) {
            _state.value = _state.value.copy(errorMessage = "一键登录暂不可用，请改用短信验证码")
            return
        }
        viewModelScope.launch {
            _state.value = _state.value.copy(isLoading = true, errorMessage = null)
            // isLoading stays true when the token arrives, because register launches its own
            // coroutine and sets it again.
            runCatching {
                // Passes 5000 to requestToken; any exception it throws lands in onFailure instead
                // of escaping the coroutine.
                AliyunNumberAuthHelper(appContext).requestToken(5000)
            }.onSuccess { token ->
                register(username, password, nickname, email, inviteCode, null, null, token)
            }.onFailure {
                // Uses the exception's own message when there is one, otherwise the fixed
                // fallback; this path does not go through userMessage.
                _state.value = _state.value.copy(
                    isLoading = false,
                    errorMessage = it.message ?: "一键登录失败，请改用短信验证码"
                )
            }
        }
    }

    fun sendSmsCode(phone: String) {
        // Trimmed first, so " 13912345678 " passes the check below: 11 digits, a leading 1 and a
        // second digit of 3–9, so "12912345678" is rejected.
        val phoneTrimmed = phone.trim()
        // 手机号格式校验
        if (!phoneTrimmed.matches(Regex("^1[3-9]\\d{9}$"))) {
            _state.value = _state.value.copy(errorMessage = "请输入正确的手机号")
            return
        }
        // Placed after validation, so a malformed number still shows an error during cooldown,
        // while a valid one is silently ignored while a send is in flight or the countdown is
        // above zero.
        if (_state.value.smsCountdown > 0 || _state.value.sendingSms) return
        viewModelScope.launch {
            _state.value = _state.value.copy(sendingSms = true, errorMessage = null, mockSmsCode = null)
            repo.sendSmsCode(phoneTrimmed)
                .onSuccess { mockCode ->
                    _state.value = _state.value.copy(sendingSms = false, smsCountdown = SMS_COOLDOWN_SECONDS)
                    // 测试版：2-10 秒后自动填入验证码
                    if (!mockCode.isNullOrEmpty()) {
                        // Picks a delay from 2000 to 10000 ms inclusive; the fill runs in its own
                        // coroutine so it doesn't hold up the countdown.
                        val delayMs = (2000..10000).random().toLong()
                        viewModelScope.launch {
                            delay(delayMs)
                            _state.value = _state.value.copy(mockSmsCode = mockCode)
                        }
                    }
                    // 倒计时
                    var left = SMS_COOLDOWN_SECONDS
                    // Starting from 60, each second publishes 59, 58 … down to 0, and reaching 0
                    // lets sendSmsCode send again.
                    while (left > 0) {
                        delay(1000)
                        left--
                        _state.value = _state.value.copy(smsCountdown = left)
                    }
                }
                .onFailure { _state.value = _state.value.copy(sendingSms = false, errorMessage = it.userMessage("短信发送失败")) }
        }
    }

    /** 清除自动填入标记（UI提取后调用） */
    fun clearAutoFillSmsCode() {
        _state.value = _state.value.copy(mockSmsCode = null)
    }

    companion object {
        /**
         * Used both as the first smsCountdown value and as the loop's starting count.
         */
        private const val SMS_COOLDOWN_SECONDS = 60
    }
}
