/*
 * Shows a login form that doubles as phone-number registration. A saveable phoneMode flag switches
 * the labels, adds phone and SMS-code fields, and routes the main button to vm.register instead of
 * vm.login. Typed input and the SMS countdown are kept in rememberSaveable state so they survive
 * recreation, while loading and error come from the view model's uiState. On first composition the
 * view model checks for automatic login, which may call onLoginSuccess before anything is typed.
 */
package com.obrevia.app.ui.auth

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import kotlinx.coroutines.delay

/**
 * 登录页（起始页）：账号或手机号 + 密码登录；"手机号注册"模式下填手机号并获取短信验证码后直接注册。
 * 已登录时直接进入会话列表。
 */
@Composable
fun LoginScreen(
    onLoginSuccess: () -> Unit,
    onMfaRequired: (mfaToken: String) -> Unit,
    onNavigateToRegister: () -> Unit,
    vm: LoginViewModel = hiltViewModel()
) {
    val uiState by vm.uiState.collectAsState()
    var username by rememberSaveable { mutableStateOf("") }
    var password by rememberSaveable { mutableStateOf("") }
    var phoneMode by rememberSaveable { mutableStateOf(false) }
    var phone by rememberSaveable { mutableStateOf("") }
    var smsCode by rememberSaveable { mutableStateOf("") }
    // 短信倒计时由页面负责（LoginViewModel 只在发送成功时回调）
    var countdown by rememberSaveable { mutableIntStateOf(0) }

    // Keyed on Unit, this runs once each time the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { vm.checkAutoLogin(onLoginSuccess) }
    // Each change of countdown restarts this effect. A positive value waits one second and then
    // decrements, which relaunches the effect, so 60 ticks down to 0 in about a minute and stops
    // there.
    LaunchedEffect(countdown) {
        if (countdown > 0) { delay(1000); countdown-- }
    }

    Column(
        Modifier.fillMaxSize().padding(24.dp).verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(if (phoneMode) "手机号注册" else "Obrevia", style = MaterialTheme.typography.headlineMedium)
        AuthField(username, if (phoneMode) "用户名" else "用户名或手机号") { username = it }
        AuthField(password, "密码", KeyboardType.Password) { password = it }
        if (phoneMode) {
            AuthField(phone, "手机号", KeyboardType.Phone) { phone = it }
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Column(Modifier.weight(1f)) { AuthField(smsCode, "验证码", KeyboardType.Number) { smsCode = it } }
                // On success the second callback starts the 60-second countdown, and the third
                // writes the string it is given into the code field. The button stays off while
                // counting down or while the phone field is blank.
                OutlinedButton(
                    onClick = { vm.sendSmsCode(phone.trim(), { countdown = 60 }, { smsCode = it }) },
                    enabled = countdown == 0 && phone.isNotBlank()
                ) { Text(if (countdown > 0) "${countdown}s" else "获取验证码") }
            }
        }
        uiState.error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        if (uiState.isLoading) {
            CircularProgressIndicator()
        } else {
            // Phone registration sends empty strings for the three arguments between password and
            // phone. The password goes untrimmed, and only login can lead to onMfaRequired.
            Button(
                onClick = {
                    if (phoneMode) vm.register(username.trim(), password, "", "", "", phone.trim(), smsCode.trim(), onLoginSuccess)
                    else vm.login(username.trim(), password, onLoginSuccess, onMfaRequired)
                },
                modifier = Modifier.fillMaxWidth()
            ) { Text(if (phoneMode) "注册并登录" else "登录") }
        }
        // Switching modes keeps the typed username and password, because they are shared by both
        // forms.
        TextButton(onClick = { phoneMode = !phoneMode }) { Text(if (phoneMode) "返回账号登录" else "手机号快速注册") }
        TextButton(onClick = onNavigateToRegister) { Text("注册新账号") }
    }
}
