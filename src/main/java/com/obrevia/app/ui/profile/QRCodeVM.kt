/*
 * Reads the cached user once at construction, so the value may be null and never changes
 * afterwards.
 */
package com.obrevia.app.ui.profile

import androidx.lifecycle.ViewModel
import com.obrevia.app.data.model.User
import com.obrevia.app.data.repository.AuthRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
class QRCodeVM @Inject constructor(repo: AuthRepository) : ViewModel() {
    val user: User? = repo.getCachedUser()
}
