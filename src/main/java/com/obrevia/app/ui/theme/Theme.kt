package com.obrevia.app.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

object NamuColors {
    val Primary = Color(0xFF07C160)
    val OnPrimary = Color.White
    val OnSurfaceVariant = Color(0xFF5F6368)
}

object NamuSize {
    val ChatListAvatar = 48.dp
}

// 聊天气泡：自己发的 / 对方发的
val chatBubbleSelf = Color(0xFF95EC69)
val chatBubbleOther = Color(0xFFF0F0F0)

@Composable
fun IMChatTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = lightColorScheme(
            primary = NamuColors.Primary,
            onPrimary = NamuColors.OnPrimary,
            onSurfaceVariant = NamuColors.OnSurfaceVariant,
        ),
        content = content,
    )
}
