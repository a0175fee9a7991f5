/*
 * Keeps a group's event list for a screen and creates events and RSVPs through the group
 * repository. The group and conversation ids come from saved navigation state. The list loads on
 * creation and reloads after a successful create or RSVP. busy is true while a request runs, and
 * toast holds one message until clearToast. Start times are checked and rewritten to a local ISO
 * form with seconds before an event is created.
 */
package com.obrevia.app.ui.groups

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obrevia.app.data.model.GroupEvent
import com.obrevia.app.data.repository.GroupRepository
import com.obrevia.app.util.userMessage
import dagger.hilt.android.lifecycle.HiltViewModel
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class GroupEventsVM @Inject constructor(
    private val repo: GroupRepository,
    savedState: SavedStateHandle
) : ViewModel() {

    val groupId: Int = savedState["groupId"] ?: 0
    /**
     * With no saved conversationId this falls back to groupId, which itself falls back to 0.
     */
    val conversationId: Int = savedState["conversationId"] ?: groupId

    private val _events = MutableStateFlow<List<GroupEvent>>(emptyList())
    val events: StateFlow<List<GroupEvent>> = _events.asStateFlow()

    private val _busy = MutableStateFlow(false)
    val busy: StateFlow<Boolean> = _busy.asStateFlow()

    private val _toast = MutableStateFlow<String?>(null)
    val toast: StateFlow<String?> = _toast.asStateFlow()

    init { load() }

    fun load() {
        viewModelScope.launch {
            _busy.value = true
            // A failed listing keeps the previous list and shows no message.
            repo.listEvents(groupId).onSuccess { _events.value = it }
            _busy.value = false
        }
    }

    fun create(title: String, startAt: String, location: String?) {
        if (title.isBlank() || startAt.isBlank()) {
            _toast.value = "标题和开始时间不能为空"
            return
        }
        val iso = normalizeToIso(startAt) ?: run {
            _toast.value = "开始时间格式无效，请使用 YYYY-MM-DD HH:mm"
            return
        }
        viewModelScope.launch {
            _busy.value = true
            repo.createEvent(buildMap {
                put("groupId", groupId)
                put("conversationId", conversationId)
                put("title", title)
                put("startAt", iso)
                if (!location.isNullOrBlank()) put("location", location)
            }).onSuccess {
                _toast.value = "活动已创建"
                // load starts its own coroutine, so the line below can clear busy while load has
                // set it true again.
                load()
            }.onFailure { e ->
                _toast.value = e.userMessage("活动创建失败")
            }
            _busy.value = false
        }
    }

    fun rsvp(eventId: Int, status: String) {
        viewModelScope.launch {
            // A failed RSVP is dropped with no toast.
            repo.rsvp(eventId, status).onSuccess { load() }
        }
    }

    fun clearToast() { _toast.value = null }

    /** Accept "YYYY-MM-DDTHH:MM" or "YYYY-MM-DD HH:MM" → ISO body format. */
    private fun normalizeToIso(raw: String): String? {
        val t = raw.trim()
        if (t.isEmpty()) return null
        // Already ISO with T → pass through (ensure seconds).
        if (t.matches(Regex("\\d{4}-\\d{2}-\\d{2}T\\d{2}:\\d{2}(:\\d{2})?"))) {
            // An input with only hours and minutes has one colon, so ":00" is added; an input with
            // seconds passes unchanged.
            return if (t.count { it == ':' } == 1) "$t:00" else t
        }
        // Space-separated → convert.
        val formats = listOf(
            "yyyy-MM-dd HH:mm:ss",
            "yyyy-MM-dd HH:mm",
            "yyyy-MM-dd"
        )
        // Formats are tried longest first, and date-only input ends up at midnight.
        for (fmt in formats) {
            try {
                val sdf = SimpleDateFormat(fmt, Locale.US)
                sdf.timeZone = TimeZone.getDefault()
                // Strict, so a day or month out of range fails instead of rolling into another date.
                sdf.isLenient = false
                // A mismatch throws a ParseException, caught below, so the next format is tried.
                val date = sdf.parse(t) ?: continue
                // Output as naive-local ISO
                val out = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
                out.timeZone = TimeZone.getDefault()
                // Both formatters use the default zone, so the wall-clock fields come out
                // unchanged, only rewritten with T and seconds.
                return out.format(date)
            } catch (_: Exception) {}
        }
        // create turns this null into the invalid-format toast.
        return null
    }
}
