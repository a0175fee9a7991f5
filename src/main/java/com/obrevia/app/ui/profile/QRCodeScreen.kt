/*
 * Shows the user's own QR code for being added as a friend. The user's openId is turned into QR
 * text and then into a bitmap, which is cached for as long as the openId stays the same. A user
 * without a usable openId gets a placeholder text instead of a code.
 */
package com.obrevia.app.ui.profile

import android.graphics.Bitmap
import android.graphics.Color
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.obrevia.app.ui.common.AvatarView
import com.obrevia.app.util.ImChatQrTarget
import com.obrevia.app.util.toQrText

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun QRCodeScreen(
    onBackClick: () -> Unit,
    vm: QRCodeVM = hiltViewModel(),
) {
    // Read directly from the view model, not collected from a flow, so this screen does not
    // subscribe to changes here.
    val user = vm.user
    // The contacts scanner looks users up by openId, so a user without one gets no code.
    val openId = user?.openId?.takeIf { it.isNotBlank() }
    // Encoding runs only when openId changes. A null openId skips it and leaves qr null.
    val qr = remember(openId) { openId?.let { qrBitmap(ImChatQrTarget.User(it).toQrText()) } }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("我的二维码") },
                navigationIcon = {
                    IconButton(onClick = onBackClick) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回")
                    }
                },
            )
        },
    ) { pad ->
        Column(
            Modifier.fillMaxSize().padding(pad).padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            AvatarView(user?.avatar, 64)
            Text(user?.displayName ?: "未登录", style = MaterialTheme.typography.titleMedium)
            user?.let { Text("ID: ${it.displayId}", style = MaterialTheme.typography.bodySmall) }
            // Both the image and its caption depend on qr. With no code, only the placeholder text
            // is shown.
            if (qr != null) {
                Image(qr.asImageBitmap(), contentDescription = "二维码", modifier = Modifier.size(240.dp))
                Text("扫一扫上面的二维码，加我为好友", style = MaterialTheme.typography.bodySmall)
            } else {
                Text("暂无二维码")
            }
        }
    }
}

/** Draws [text] as a QR code, black modules on white, about [size] pixels square. */
private fun qrBitmap(text: String, size: Int = 512): Bitmap {
    // The width and height are size hints. The writer may return a larger matrix when the code
    // plus its quiet zone needs more modules, which is why the result is only about size pixels.
    val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size)
    val w = matrix.width
    val h = matrix.height
    // Pixels are laid out row by row. Index i maps to x = i % w and y = i / w, so with w = 512,
    // index 513 is the module at (1, 1). Set modules become black and unset ones white.
    val pixels = IntArray(w * h) { i -> if (matrix[i % w, i / w]) Color.BLACK else Color.WHITE }
    // createBitmap expects this same row-major order, with w pixels per row.
    return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888)
}
