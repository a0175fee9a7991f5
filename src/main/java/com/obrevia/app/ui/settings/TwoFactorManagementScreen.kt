package com.obrevia.app.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel

/** 两步验证（TOTP）管理：查看状态、开启（密钥 + 验证码）、查看备用码、关闭。 */
@Composable
fun TwoFactorManagementScreen(onBack: () -> Unit, vm: TwoFactorManagementVM = hiltViewModel()) {
    val enabled by vm.enabled.collectAsState()
    val setup by vm.setup.collectAsState()
    val backupCodes by vm.backupCodes.collectAsState()
    val busy by vm.busy.collectAsState()
    val error by vm.error.collectAsState()
    val clipboard = LocalClipboardManager.current
    var code by remember { mutableStateOf("") }
    // 提交前只检查格式，对错由服务器判定；关闭时也可以用备用码
    fun submit(action: (String) -> Unit, backupAllowed: Boolean) {
        val totp = code.length == 6 && code.all { it.isDigit() }
        if (!totp && !(backupAllowed && code.isNotBlank())) return vm.reportError("请输入 6 位数字验证码")
        action(code)
        code = ""
    }
    val codeField = @Composable { label: String ->
        OutlinedTextField(
            value = code,
            onValueChange = { code = it.trim() },
            label = { Text(label) },
            singleLine = true,
                        modifier = Modifier.fillMaxWidth(),
        )
    }
    SettingsSubPage("两步验证", onBack) {
        Column(
            Modifier.padding(16.dp).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            if (busy) CircularProgressIndicator()
            val s = setup
            when {
                s != null -> {
                    Text("在验证器应用中添加以下密钥（或链接），然后输入生成的 6 位验证码。")
                    SelectionContainer { Text(s.secret, style = MaterialTheme.typography.titleMedium) }
                    SelectionContainer { Text(s.otpAuthUrl, style = MaterialTheme.typography.bodySmall) }
                    TextButton(onClick = { clipboard.setText(AnnotatedString(s.secret)) }) { Text("复制密钥") }
                    codeField("验证码")
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        Button(onClick = { submit(vm::verifyAndEnable, false) }) { Text("验证并开启") }
                        OutlinedButton(onClick = { vm.cancelSetup() }) { Text("取消") }
                    }
                }
                enabled == true -> {
                    Text("两步验证已开启")
                    if (backupCodes.isEmpty()) {
                        TextButton(onClick = { vm.loadBackupCodes() }) { Text("查看备用码") }
                    } else {
                        Text("备用码（每个只能使用一次，请妥善保存）：")
                        SelectionContainer { Text(backupCodes.joinToString("\n")) }
                        TextButton(onClick = { clipboard.setText(AnnotatedString(backupCodes.joinToString("\n"))) }) {
                            Text("复制备用码")
                        }
                    }
                    codeField("验证码或备用码")
                    Button(onClick = { submit(vm::disable, true) }) { Text("关闭两步验证") }
                }
                enabled == false -> {
                    Text("两步验证未开启")
                    Button(onClick = { vm.startSetup() }) { Text("开启两步验证") }
                }
                else -> TextButton(onClick = { vm.loadStatus() }) { Text("重新加载") }
            }
        }
    }
}
