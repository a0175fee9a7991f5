/*
 * Drives the second sign-in step. The screen reads three flows from TwoFactorViewModel (loading,
 * error text, restart flag) and keeps the typed code in local saveable state. The main button
 * passes the caller's token and the current code to vm.verify, together with onVerified to call on
 * success. The bottom slot switches between a spinner, a return button and the verify button, so
 * only one of them shows at a time.
 */
package com.obrevia.app.ui.auth

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel

/** 登录第二步：输入验证器中的动态码。令牌过期或尝试过多时只能返回重新登录。 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TwoFactorScreen(
    mfaToken: String,
    onVerified: () -> Unit,
    onBack: () -> Unit,
    vm: TwoFactorViewModel = hiltViewModel()
) {
    val isLoading by vm.isLoading.collectAsState()
    val error by vm.error.collectAsState()
    val shouldRestart by vm.shouldRestart.collectAsState()
    // rememberSaveable keeps the typed code across configuration changes such as rotation.
    var code by rememberSaveable { mutableStateOf("") }

    Scaffold(topBar = {
        TopAppBar(
            title = { Text("两步验证") },
            navigationIcon = { IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "返回") } }
        )
    }) { pad ->
        Column(
            Modifier.padding(pad).padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text("请输入身份验证器中的 6 位验证码")
            // Each edit is trimmed before it is stored, so a pasted code with surrounding spaces
            // is kept without them; spaces inside it stay.
            AuthField(code, "验证码", KeyboardType.NumberPassword) { code = it.trim() }
            // The error line shows whatever the button area holds, including while the spinner is
            // visible.
            error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            when {
                // Loading is checked first, so a restart request only replaces the verify button
                // once the running call has finished.
                isLoading -> CircularProgressIndicator()
                shouldRestart -> Button(onClick = onBack, modifier = Modifier.fillMaxWidth()) { Text("返回重新登录") }
                else -> Button(onClick = { vm.verify(mfaToken, code, onVerified) }, modifier = Modifier.fillMaxWidth()) { Text("验证") }
            }
        }
    }
}
