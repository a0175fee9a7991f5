/*
 * Edits the signed-in user's profile. State starts from the cached user and is refreshed once from
 * the server. An upload can replace the avatar value. Save sends the form, re-reads the user,
 * merges non-blank inputs over it and writes the result to the local cache. The busy, error and
 * saved flows report progress to the UI.
 */
package com.obrevia.app.ui.profile

import android.content.ContentResolver
import android.net.Uri
import android.provider.OpenableColumns
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obrevia.app.data.api.TrpcInput
import com.obrevia.app.data.api.UpdateProfileInput
import com.obrevia.app.data.api.UserApi
import com.obrevia.app.data.model.User
import com.obrevia.app.data.repository.AuthRepository
import com.obrevia.app.service.FileUploadService
import com.obrevia.app.util.userMessage
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/** 资料编辑：预填缓存资料；保存后回读确认并持久化到本地缓存。 */
@HiltViewModel
class ProfileEditVM @Inject constructor(
    private val userApi: UserApi,
    private val repo: AuthRepository,
    private val uploader: FileUploadService,
) : ViewModel() {

    /**
     * Prefilled from the cache so the form has data before the fetch in init finishes; null when
     * nothing is cached.
     */
    private val _user = MutableStateFlow<User?>(repo.cachedUser)
    val user: StateFlow<User?> = _user.asStateFlow()

    private val _saved = MutableStateFlow(false)
    val saved: StateFlow<Boolean> = _saved.asStateFlow()

    /**
     * This is the avatar value sent on save. A successful upload or the fetched user replaces it.
     */
    private val _avatar = MutableStateFlow<String?>(repo.cachedUser?.avatar)
    val avatar: StateFlow<String?> = _avatar.asStateFlow()

    private val _busy = MutableStateFlow(false)
    val busy: StateFlow<Boolean> = _busy.asStateFlow()

    // 头像上传/保存失败的提示
    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error.asStateFlow()

    init {
        viewModelScope.launch {
            // On failure the cached values stay as they are.
            repo.fetchCurrentUser().onSuccess { u ->
                _user.value = u; _avatar.value = u.avatar
            }
        }
    }

    fun uploadAvatar(resolver: ContentResolver, uri: Uri) {
        viewModelScope.launch {
            _busy.value = true
            try {
                val cursor = resolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
                // The use call closes the cursor. With no cursor or no row, the name falls back to
                // avatar_ followed by the current millis and .jpg.
                val name = cursor?.use { if (it.moveToFirst()) it.getString(0) else null }
                    ?: "avatar_${System.currentTimeMillis()}.jpg"
                val mime = resolver.getType(uri) ?: "image/jpeg"
                // On failure the avatar keeps its old value, so a later save sends that.
                uploader.upload(uri, name, mime)
                    .onSuccess { _avatar.value = it }
                    .onFailure { _error.value = userMessage(it, "头像上传失败") }
            } finally {
                // Busy is cleared even when the query or upload throws.
                _busy.value = false
            }
        }
    }

    fun save(name: String, bio: String, gender: String?, region: String?) {
        viewModelScope.launch {
            _busy.value = true
            try {
                // Blank fields are sent as null. Any exception here skips the re-read and goes to
                // the catch below.
                userApi.updateProfile(
                    TrpcInput(
                        UpdateProfileInput(
                            name = name.takeIf { it.isNotBlank() },
                            avatar = _avatar.value,
                            bio = bio.takeIf { it.isNotBlank() },
                            gender = gender?.takeIf { it.isNotBlank() },
                            region = region?.takeIf { it.isNotBlank() },
                        )
                    )
                )
                // 回读确认 + 持久化本地缓存：非空输入优先于回读值
                val fresh = repo.fetchCurrentUser().getOrNull()
                // Example: with name "  " and a fetched name "Ann", both nickname and name stay
                // "Ann". With name "Bo", both become "Bo". If the re-read fails, fresh is null and
                // the cache is left untouched.
                val u = fresh?.copy(
                    nickname = name.takeIf { it.isNotBlank() } ?: fresh.nickname,
                    name = name.takeIf { it.isNotBlank() } ?: fresh.name,
                    avatar = _avatar.value ?: fresh.avatar,
                    bio = bio.takeIf { it.isNotBlank() } ?: fresh.bio,
                    gender = gender?.takeIf { it.isNotBlank() } ?: fresh.gender,
                    region = region?.takeIf { it.isNotBlank() } ?: fresh.region,
                )
                if (u != null) { repo.saveCachedUser(u); _user.value = u }
                // Saved becomes true even when the re-read failed, because updateProfile itself
                // returned without throwing.
                _saved.value = true
            } catch (t: Throwable) {
                // 保存失败提示
                _error.value = userMessage(t, "保存失败")
            } finally {
                _busy.value = false
            }
        }
    }

    /**
     * Lets the UI post its own message into the same error flow.
     */
    fun reportError(msg: String) { _error.value = msg }
}
