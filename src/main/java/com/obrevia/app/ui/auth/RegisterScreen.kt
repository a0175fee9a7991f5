/*
 * Shows a registration form whose field values stay in rememberSaveable strings and reach
 * RegisterViewModel only when a button is pressed. The view model's state drives the error text,
 * the spinner, the SMS countdown, an auto-filled code and a registered flag. Leaving after success
 * happens through a LaunchedEffect on that flag rather than in the button's callback. The file
 * also defines AuthField, the single-line input that the login screen reuses, and offers one-tap
 * registration only when AliyunNumberAuthHelper.isAvailable is true.
 */
package com.obrevia.app.ui.auth

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.obrevia.app.service.AliyunNumberAuthHelper

/** 注册页：账号信息 + 手机号短信验证码，或本机号码一键注册（SDK 可用时才显示）。 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun RegisterScreen(
    onBack: () -> Unit,
    onRegistered: () -> Unit,
    vm: RegisterViewModel = hiltViewModel()
) {
    val state by vm.state.collectAsState()
    var username by rememberSaveable { mutableStateOf("") }
    var password by rememberSaveable { mutableStateOf("") }
    var nickname by rememberSaveable { mutableStateOf("") }
    var email by rememberSaveable { mutableStateOf("") }
    var inviteCode by rememberSaveable { mutableStateOf("") }
    var phone by rememberSaveable { mutableStateOf("") }
    var smsCode by rememberSaveable { mutableStateOf("") }
    // Trims the text and turns an empty result into null, so optional fields left blank are sent
    // as null: "  " becomes null and " bob " becomes "bob".
    fun String.orNull() = trim().takeIf { it.isNotEmpty() }

    // Keyed on the flag's value, this calls onRegistered once when it turns true, not on each
    // later recomposition.
    LaunchedEffect(state.registered) { if (state.registered) onRegistered() }
    // 测试版验证码“到达”后填入，并清除标记
    LaunchedEffect(state.mockSmsCode) {
        // Clearing the code back to null re-keys the effect, so a later code, even an identical
        // one, is noticed and filled in again.
        state.mockSmsCode?.let { smsCode = it; vm.clearAutoFillSmsCode() }
    }

    Scaffold(topBar = {
        TopAppBar(
            title = { Text("新用户注册") },
            navigationIcon = { IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "返回") } }
        )
    }) { pad ->
        Column(
            Modifier.padding(pad).padding(horizontal = 24.dp).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            AuthField(username, "用户名") { username = it }
            AuthField(password, "密码", KeyboardType.Password) { password = it }
            AuthField(nickname, "昵称（可选）") { nickname = it }
            AuthField(email, "邮箱（可选）", KeyboardType.Email) { email = it }
            AuthField(inviteCode, "邀请码（可选）") { inviteCode = it }
            AuthField(phone, "手机号", KeyboardType.Phone) { phone = it }
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Column(Modifier.weight(1f)) { AuthField(smsCode, "验证码", KeyboardType.Number) { smsCode = it } }
                // The phone number is sent untrimmed here, unlike at registration. The button is
                // off while a send is in flight or the countdown is above zero.
                OutlinedButton(
                    onClick = { vm.sendSmsCode(phone) },
                    enabled = state.smsCountdown == 0 && !state.sendingSms
                ) { Text(if (state.smsCountdown > 0) "${state.smsCountdown}s" else "获取验证码") }
            }
            state.errorMessage?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            if (state.isLoading) {
                CircularProgressIndicator()
            } else {
                // The username is trimmed but never null, and the password is passed exactly as
                // typed. Phone and code go through orNull, so leaving them blank sends null.
                Button(
                    onClick = {
                        vm.register(username.trim(), password, nickname.orNull(), email.orNull(), inviteCode.orNull(),
                            phone.orNull(), smsCode.orNull())
                    },
                    modifier = Modifier.fillMaxWidth()
                ) { Text("注册") }
                if (AliyunNumberAuthHelper.isAvailable) {
                    // One-tap registration sends only the account fields; the phone number and
                    // code typed above are not passed.
                    OutlinedButton(
                        onClick = { vm.oneTapRegister(username.trim(), password, nickname.orNull(), email.orNull(), inviteCode.orNull()) },
                        modifier = Modifier.fillMaxWidth()
                    ) { Text("本机号码一键注册") }
                }
            }
        }
    }
}

/** 单行输入框；密码类型以圆点显示。 */
@Composable
internal fun AuthField(value: String, label: String, type: KeyboardType = KeyboardType.Text, onChange: (String) -> Unit) =
    OutlinedTextField(
        value = value, onValueChange = onChange, label = { Text(label) }, singleLine = true,
        visualTransformation = if (type == KeyboardType.Password) PasswordVisualTransformation() else VisualTransformation.None,
        keyboardOptions = KeyboardOptions(keyboardType = type),
        modifier = Modifier.fillMaxWidth()
    )
