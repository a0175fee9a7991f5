/*
 * Shows a ban appeal form: the typed reason lives in local Compose state and reaches the view
 * model only when the submit button is pressed, while the view model's state decides what appears
 * under the button.
 */
package com.obrevia.app.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.obrevia.app.R

/** 封号申诉：填写理由并提交。 */
@Composable
fun BanAppealScreen(onBack: () -> Unit, vm: BanAppealVM = hiltViewModel()) {
    val state by vm.state.collectAsState()
    // Held with remember, so the text survives recomposition but is scoped to this composition.
    var reason by remember { mutableStateOf("") }
    SettingsSubPage(stringResource(R.string.ban_appeal_title), onBack) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Text("如果你的账号被封禁，可以在这里说明情况并提交申诉。")
            OutlinedTextField(
                value = reason,
                onValueChange = { reason = it },
                label = { Text("申诉理由") },
                minLines = 4,
                modifier = Modifier.fillMaxWidth(),
            )
            // Passes the field's current text as it stands, even when blank.
            Button(onClick = { vm.submit(reason) }) { Text("提交申诉") }
            // Exactly one status element follows the button: a spinner while submitting, a
            // confirmation once done, the error message in the theme's error colour, or nothing
            // when idle.
            when (val s = state) {
                BanAppealVM.State.Submitting -> CircularProgressIndicator()
                BanAppealVM.State.Submitted -> Text("申诉已提交，请等待审核")
                is BanAppealVM.State.Error -> Text(s.msg, color = MaterialTheme.colorScheme.error)
                BanAppealVM.State.Idle -> {}
            }
        }
    }
}
