package com.obrevia.app.ui.auth

// 学习点：登录页 UI 状态
// isLoading 展示进度条，error 展示错误提示
data class LoginUiState(
    val isLoading: Boolean = false,
    val error: String? = null
)
