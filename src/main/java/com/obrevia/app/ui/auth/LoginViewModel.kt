/*
 * Drives the login, registration and SMS-code actions through one shared UI state flow. Each
 * action first clears the error (and usually sets loading), then calls AuthRepository in
 * viewModelScope. The repository's Result is turned back into state: loading is cleared on every
 * outcome, and an error message is set on plain failures. Navigation is left to the caller's
 * callbacks.
 */
package com.obrevia.app.ui.auth

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obrevia.app.data.repository.AuthRepository
import com.obrevia.app.data.repository.MfaRequiredException
import com.obrevia.app.util.userMessage
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

// 学习点：ViewModel + StateFlow
// ViewModel 在屏幕旋转时不会被销毁，数据不丢失（比 Activity 稳定）
// StateFlow = 热流，总是持有最新值，Compose 用 collectAsState() 订阅
@HiltViewModel
class LoginViewModel @Inject constructor(
    private val authRepo: AuthRepository
) : ViewModel() {

    /**
     * Only this ViewModel writes the state; screens read it through the read-only StateFlow below.
     */
    private val _uiState = MutableStateFlow(LoginUiState())
    val uiState: StateFlow<LoginUiState> = _uiState

    // 学习点：viewModelScope
    // 跟随 ViewModel 生命周期，ViewModel 销毁时自动取消所有协程
    // 不需要手动管理协程的生命周期
    fun login(
        username: String,
        password: String,
        onSuccess: () -> Unit,
        onMfa: (mfaToken: String) -> Unit
    ) {
        // 学习点：copy()
        // data class 的 copy()：只改变指定字段，其他保持不变
        _uiState.value = _uiState.value.copy(isLoading = true, error = null)
        // Loading is set before the launch, so the UI shows progress at once, before the network
        // call starts.
        viewModelScope.launch {
            authRepo.login(username, password)
                .onSuccess {
                    _uiState.value = _uiState.value.copy(isLoading = false)
                    onSuccess()
                }
                .onFailure { e ->
                    if (e is MfaRequiredException) {
                        // 这里用 is 类型检查区分"需要 MFA"和"普通错误"两种情况
                        _uiState.value = _uiState.value.copy(isLoading = false)
                        // An MFA requirement is not an error, so error stays null. The caller gets
                        // the token for the second step.
                        onMfa(e.mfaToken)
                    } else {
                        // userMessage gets a fallback text for the case where the exception gives
                        // nothing usable.
                        _uiState.value = _uiState.value.copy(isLoading = false, error = e.userMessage("登录失败"))
                    }
                }
        }
    }

    fun register(
        username: String,
        password: String,
        nickname: String,
        email: String,
        inviteCode: String,
        phone: String,
        smsCode: String,
        onSuccess: () -> Unit
    ) {
        // This follows the same loading-then-launch order as login, so a double tap still shows a
        // single progress state.
        _uiState.value = _uiState.value.copy(isLoading = true, error = null)
        viewModelScope.launch {
            // 学习点：takeIf { }
            // 空白字符串 → null，让后端忽略可选字段
            authRepo.register(
                username = username,
                password = password,
                nickname = nickname.takeIf { it.isNotBlank() },
                // 邮箱可选
                email = email.takeIf { it.isNotBlank() },
                inviteCode = inviteCode.takeIf { it.isNotBlank() },
                phone = phone.takeIf { it.isNotBlank() },
                smsCode = smsCode.takeIf { it.isNotBlank() }
            ).onSuccess {
                _uiState.value = _uiState.value.copy(isLoading = false)
                onSuccess()
            }.onFailure { e ->
                _uiState.value = _uiState.value.copy(isLoading = false, error = e.userMessage("注册失败"))
            }
        }
    }

    /**
     * Sending a code clears the error but never touches isLoading, so the form stays usable while
     * the request runs.
     */
    fun sendSmsCode(phone: String, onCountdownStart: () -> Unit, onMockCode: (String) -> Unit) {
        _uiState.value = _uiState.value.copy(error = null)
        viewModelScope.launch {
            authRepo.sendSmsCode(phone)
                .onSuccess { mockCode ->
                    onCountdownStart()
                    // A null or empty mock code means no simulated delivery. The countdown has
                    // already started either way.
                    if (!mockCode.isNullOrEmpty()) {
                        // A separate coroutine keeps the delay off the result handling and is
                        // cancelled with the ViewModel. The range 2000..10000 is inclusive, so a
                        // draw of 4500 delivers the code after 4.5 seconds.
                        viewModelScope.launch {
                            // 模拟短信延迟 2~10 秒再"到达"
                            delay((2000..10000).random().toLong())
                            onMockCode(mockCode)
                        }
                    }
                }
                .onFailure { e ->
                    _uiState.value = _uiState.value.copy(error = e.userMessage("短信发送失败"))
                }
        }
    }

    // checkAutoLogin: 已登录时直接回调 onLoggedIn，跳过登录页
    fun checkAutoLogin(onLoggedIn: () -> Unit) {
        // This is a synchronous check with no state change, and nothing happens when the user is
        // not logged in.
        if (authRepo.isLoggedIn) onLoggedIn()
    }
}
