/*
 * Keeps the signed-in user for the profile screen in a StateFlow that starts from the repository
 * cache. A remote fetch in init may replace it, and refresh reads the cache again. Logout runs in
 * the view model scope and reports back through a callback.
 */
package com.obrevia.app.ui.profile

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obrevia.app.data.model.User
import com.obrevia.app.data.repository.AuthRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * 个人设置 ViewModel：先显示缓存的用户，再拉取远端当前用户，成功后更新。
 */
@HiltViewModel
class ProfileVM @Inject constructor(private val repo: AuthRepository) : ViewModel() {
    private val _user = MutableStateFlow(repo.getCachedUser())
    val user: StateFlow<User?> = _user

    init {
        viewModelScope.launch {
            // A failed fetch keeps the cached value, which may be null.
            repo.fetchCurrentUser().onSuccess { _user.value = it }
        }
    }

    /** Shows the cached user again, which ProfileEditVM.save updates, when the screen returns. */
    fun refresh() { repo.getCachedUser()?.let { _user.value = it } }

    /** 退出登录，完成后调用 [cb] */
    fun logout(cb: () -> Unit) {
        // cb runs only after repo.logout returns, so if logout throws, cb is never called.
        viewModelScope.launch { repo.logout(); cb() }
    }
}
