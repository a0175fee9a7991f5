/*
 * Edits the signed-in user's profile: nickname, bio, gender, region and avatar. The text fields
 * are local state seeded from the view model's user. Save sends all four values to the view model
 * at once. Picking an image hands its Uri and the content resolver to uploadAvatar, and the avatar
 * shown comes from its own flow, separate from user. When the saved flag turns true the screen
 * calls onBackClick to leave; errors appear under the form.
 */
package com.obrevia.app.ui.profile

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.obrevia.app.ui.common.AvatarView

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ProfileEditScreen(
    onBackClick: () -> Unit,
    vm: ProfileEditVM = hiltViewModel(),
) {
    val ctx = LocalContext.current
    val user by vm.user.collectAsState()
    val avatar by vm.avatar.collectAsState()
    val busy by vm.busy.collectAsState()
    val saved by vm.saved.collectAsState()
    val error by vm.error.collectAsState()
    // Filled from the profile once per user, so a later read-back does not wipe what is typed.
    var name by remember(user?.id) { mutableStateOf(user?.nickname ?: user?.name ?: "") }
    // Like the name, these reset whenever user?.id changes, for example from null to the loaded
    // id. Edits made before the profile arrives are therefore replaced.
    var bio by remember(user?.id) { mutableStateOf(user?.bio ?: "") }
    // Gender starts null when the profile has none. Once chosen, the chips can switch it between
    // male and female but not clear it.
    var gender by remember(user?.id) { mutableStateOf(user?.gender) }
    var region by remember(user?.id) { mutableStateOf(user?.region ?: "") }

    // Keyed on saved, so leaving happens once when it becomes true; recompositions while it stays
    // true do not call onBackClick again.
    LaunchedEffect(saved) { if (saved) onBackClick() }

    // A cancelled pick yields null and changes nothing.
    val pickAvatar = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
        if (uri != null) vm.uploadAvatar(ctx.contentResolver, uri)
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("编辑资料") },
                navigationIcon = {
                    IconButton(onClick = onBackClick) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回")
                    }
                },
                actions = {
                    TextButton(onClick = { vm.save(name, bio, gender, region) }, enabled = !busy) {
                        Text("保存")
                    }
                },
            )
        },
    ) { pad ->
        Column(
            Modifier.fillMaxSize().padding(pad).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Shows the avatar flow's value at 80. The trailing lambda opens the same picker
                // as the button, but unlike the button it is not gated on busy.
                AvatarView(avatar, 80) { pickAvatar.launch("image/*") }
                TextButton(onClick = { pickAvatar.launch("image/*") }, enabled = !busy) { Text("更换头像") }
            }
            OutlinedTextField(name, { name = it }, Modifier.fillMaxWidth(), label = { Text("昵称") })
            OutlinedTextField(bio, { bio = it }, Modifier.fillMaxWidth(), label = { Text("个性签名") })
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                Text("性别", style = MaterialTheme.typography.labelMedium)
                // Each chip is selected when gender matches its literal. Tapping an already
                // selected chip sets the same value again.
                FilterChip(gender == "male", { gender = "male" }, { Text("男") })
                FilterChip(gender == "female", { gender = "female" }, { Text("女") })
            }
            OutlinedTextField(region, { region = it }, Modifier.fillMaxWidth(), label = { Text("地区") })
            error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        }
    }
}
