/*
 * Holds one contact's profile and a toast message as state flows for a detail screen, and launches
 * each user action in viewModelScope. Chat and call actions both first create a private
 * conversation with the user, and a call then creates a call in that conversation before the
 * screen is told to navigate. Handled failures set the toast, which stays until clearToast resets
 * it to null.
 */
package com.obrevia.app.ui.contacts

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obrevia.app.data.api.UserApi
import com.obrevia.app.data.model.User
import com.obrevia.app.data.repository.CallRepository
import com.obrevia.app.data.repository.ContactRepository
import com.obrevia.app.data.repository.ConversationRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class ContactDetailViewModel @Inject constructor(
    private val userApi: UserApi,
    private val convRepo: ConversationRepository,
    private val contactRepo: ContactRepository,
    private val callRepo: CallRepository,
) : ViewModel() {

    /**
     * Stays null until a load succeeds with a payload.
     */
    private val _user = MutableStateFlow<User?>(null)
    val user: StateFlow<User?> = _user

    /**
     * A StateFlow skips a value equal to its current one, so the same message set twice in a row
     * emits once unless clearToast runs in between.
     */
    private val _toast = MutableStateFlow<String?>(null)
    val toast: StateFlow<String?> = _toast

    fun load(userId: Int) {
        viewModelScope.launch {
            // The argument wraps the id as {"json":{"userId":…}}, and the reply is unwrapped
            // through result.data.json. On failure the previous user stays and a toast says why, but a
            // success with no payload sets null.
            runCatching { userApi.getById("""{"json":{"userId":$userId}}""").result?.data?.json }
                .onSuccess { _user.value = it }
                .onFailure { _toast.value = "加载资料失败：${it.message ?: ""}" }
        }
    }

    fun startChat(userId: Int, onResult: (convId: Int) -> Unit) {
        viewModelScope.launch {
            // On failure onResult is never called and a toast says why, as for a call.
            convRepo.create("private", listOf(userId)).onSuccess { onResult(it) }
                .onFailure { _toast.value = "无法获取会话：${it.message ?: ""}" }
        }
    }

    fun startCall(userId: Int, video: Boolean, onNavigate: (convId: Int, callId: Int, callType: String) -> Unit) {
        viewModelScope.launch {
            convRepo.create("private", listOf(userId)).onSuccess { convId ->
                val callType = if (video) "video" else "audio"
                // callType is "video" or "audio" from the flag. Navigation needs a non-null id
                // above zero; a successful reply with null or 0 shows the plain toast with no
                // reason.
                callRepo.create(convId, callType, userId)
                    .onSuccess { callId ->
                        if (callId != null && callId > 0) onNavigate(convId, callId, callType)
                        else _toast.value = "发起通话失败"
                    }
                    .onFailure { _toast.value = "发起通话失败：${it.message ?: ""}" }
            }.onFailure { _toast.value = "无法获取会话：${it.message ?: ""}" }
        }
    }

    fun deleteContact(userId: Int, onDone: () -> Unit) {
        viewModelScope.launch {
            // onDone runs only on success, after the toast is set.
            contactRepo.delete(userId)
                .onSuccess { _toast.value = "已删除"; onDone() }
                .onFailure { _toast.value = "删除失败：${it.message ?: ""}" }
        }
    }

    fun block(userId: Int) {
        // The result is not checked, so no toast follows either way.
        viewModelScope.launch { contactRepo.block(userId) }
    }

    /**
     * Lets the screen consume a shown message, so the next equal message still emits.
     */
    fun clearToast() { _toast.value = null }
}
