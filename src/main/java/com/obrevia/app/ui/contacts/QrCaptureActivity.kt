package com.obrevia.app.ui.contacts

import com.journeyapps.barcodescanner.CaptureActivity

/** 扫码页（zxing），由 AddContactScreen 的 ScanOptions 指定。 */
class QrCaptureActivity : CaptureActivity()
