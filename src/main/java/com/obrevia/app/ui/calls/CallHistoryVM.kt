/*
 * Holds the call history for the calls screen as a read-only StateFlow. It starts empty, and at
 * construction it launches one repository load in viewModelScope; a successful result replaces the
 * whole list.
 */
package com.obrevia.app.ui.calls

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obrevia.app.data.model.CallRecord
import com.obrevia.app.data.repository.CallRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/* ===============================
   CALL HISTORY VIEWMODEL
================================ */

@HiltViewModel
class CallHistoryVM @Inject constructor(
    private val repo: CallRepository
) : ViewModel() {

    private val _history =
        MutableStateFlow<List<CallRecord>>(emptyList())

    val history: StateFlow<List<CallRecord>> =
        _history

    init {

        viewModelScope.launch {

            // On failure nothing is assigned, so observers keep the empty list.
            repo.history()
                .onSuccess {
                    _history.value = it
                }
        }
    }
}
