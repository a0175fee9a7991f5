/*
 * Renders device records, each a string-keyed map, as rows of a lazy list. A record flagged as the
 * current device, or whose id matches ours, gets a badge instead of a button. Every other row
 * offers a button that asks the view model to kick that device. DeviceListContent is itself a
 * function of LazyListScope, so it can be handed over as list content. Each call reads the State
 * once and emits one item per map, with missing or non-string fields falling back to defaults.
 */
package com.obrevia.app.ui.settings

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * currentId is checked against each record's deviceId as a second way to spot this device,
 * alongside the record's own isCurrent flag.
 */
internal class DeviceListContent(
    private val items: State<List<Map<String, Any?>>>,
    private val currentId: String,
    private val vm: DeviceManagementVM,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        // Take the list once so that count, key and item content all index the same list.
        val list = items.value
        // Rows are keyed by deviceId so they keep their identity when the list changes. A record
        // without a string deviceId falls back to its index, so the third such row gets key 2.
        lazyColumn.items(
            count = list.size,
            key = { index -> list[index]["deviceId"] as? String ?: index },
            itemContent = { index ->
                val dev = list[index]
                val deviceId = dev["deviceId"] as? String ?: ""
                val deviceName = dev["deviceName"] as? String ?: "未知设备"
                val deviceType = dev["deviceType"] as? String ?: "mobile"
                val lastIp = dev["lastIp"] as? String
                val lastActiveAt = dev["lastActiveAt"] as? String
                // A device counts as this one if the server flags it or its id matches ours
                val isThisDevice = (dev["isCurrent"] == true) || (deviceId == currentId)

                ListItem(
                    headlineContent = {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text(deviceName)
                            if (isThisDevice) {
                                Spacer(modifier = Modifier.width(8.dp))
                                Surface(
                                    shape = RoundedCornerShape(4.dp),
                                    color = MaterialTheme.colorScheme.primaryContainer,
                                ) {
                                    Text(
                                        "本机",
                                        style = MaterialTheme.typography.labelSmall,
                                        color = MaterialTheme.colorScheme.onPrimaryContainer,
                                        modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
                                    )
                                }
                            }
                        }
                    },
                    supportingContent = {
                        val info = buildList {
                            // Only the fields present are joined: both give "IP: x | time", one
                            // gives just that part, and none gives the fallback text.
                            if (lastIp != null) add("IP: $lastIp")
                            if (lastActiveAt != null) add("$lastActiveAt")
                        }.joinToString(" | ")
                        Text(info.ifEmpty { "无活动信息" }, color = MaterialTheme.colorScheme.onSurfaceVariant)
                    },
                    leadingContent = {
                        Icon(
                            iconForDeviceType(deviceType),
                            contentDescription = null,
                            tint = MaterialTheme.colorScheme.primary,
                        )
                    },
                    trailingContent = {
                        if (!isThisDevice) {
                            // Only other devices get this button, so the current device can't be
                            // kicked from its own row. The click passes deviceId to vm.kick, which
                            // is empty when the record had none.
                            TextButton(
                                onClick = { vm.kick(deviceId) },
                                colors = ButtonDefaults.textButtonColors(
                                    contentColor = MaterialTheme.colorScheme.error,
                                ),
                            ) { Text("踢出") }
                        }
                    },
                )
                HorizontalDividerSafe()
            },
        )
    }
}
