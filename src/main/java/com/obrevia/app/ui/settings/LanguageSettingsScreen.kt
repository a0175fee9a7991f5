/*
 * Shows one radio row per language choice, null meaning follow the system, and saves a new choice
 * through LanguagePreference; below API 33 it also recreates the hosting activity so the new
 * locale applies.
 */
package com.obrevia.app.ui.settings

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.os.Build
import androidx.compose.foundation.selection.selectable
import androidx.compose.material3.ListItem
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import com.obrevia.app.R

/** 语言设置：跟随系统或指定中文 / 越南语 / 英语，选择后界面随即切换。 */
@Composable
fun LanguageSettingsScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    // Read once from preferences and then updated locally, so the radio marks follow taps without
    // waiting for a recreate.
    var selected by remember { mutableStateOf(LanguagePreference.current(context)) }
    val options = listOf(null to "\u8ddf\u968f\u7cfb\u7edf", "zh" to "\u4e2d\u6587", "vi" to "Ti\u1ebfng Vi\u1ec7t", "en" to "English")
    SettingsSubPage(stringResource(R.string.language_title), onBack) {
        options.forEach { (tag, label) ->
            val onSelect = {
                if (tag != selected) {
                    // Reached only for a different option, so tapping the current one neither
                    // saves nor recreates.
                    selected = tag
                    LanguagePreference.set(context, tag)
                    // API 33+ 由系统按应用语言重建界面；更低版本重建 Activity，让 attachBaseContext 套用新语言
                    if (Build.VERSION.SDK_INT < 33) context.findActivity()?.recreate()
                }
            }
            // Row and radio button share one handler, so either can be tapped.
            ListItem(
                headlineContent = { Text(label) },
                trailingContent = { RadioButton(selected = tag == selected, onClick = onSelect) },
                modifier = Modifier.selectable(selected = tag == selected, onClick = onSelect),
            )
            HorizontalDividerSafe()
        }
    }
}

/**
 * Walks the ContextWrapper chain to the first Activity; a context with no Activity beneath it
 * yields null, and then nothing is recreated.
 */
private tailrec fun Context.findActivity(): Activity? = when (this) {
    is Activity -> this
    is ContextWrapper -> baseContext.findActivity()
    else -> null
}
