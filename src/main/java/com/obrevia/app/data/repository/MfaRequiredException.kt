package com.obrevia.app.data.repository

/** MFA 二步验证异常 */
class MfaRequiredException(val mfaToken: String, val hasBackupCodes: Boolean = false) : Exception("需要两步验证")
