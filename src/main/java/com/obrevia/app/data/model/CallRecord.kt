/*
 * Holds one call's data, with helpers that classify it by type and status and format its length in
 * seconds as minutes:seconds.
 */
package com.obrevia.app.data.model

// ==================== 通话记录 ====================

data class CallRecord(
    val id: Int = 0,
    val conversationId: Int? = null,
    val callerId: Int? = null,
    val callerName: String? = null,
    val callerAvatar: String? = null,
    val type: String = "audio",
    val direction: String? = null,
    val duration: Int? = null,
    val startTime: String? = null,
    val endTime: String? = null,
    val status: String? = null,
    val targetUserId: Int? = null,
    val targetUserName: String? = null,
    val participants: List<CallParticipant>? = null,
    val createdAt: String? = null
) {
    fun isAudio(): Boolean = type == "audio"
    fun isVideo(): Boolean = type == "video"
    /**
     * Declined calls count as missed too; a null status is neither.
     */
    fun isMissed(): Boolean = status == "missed" || status == "declined"
    fun getFormattedDuration(): String {
        val d = duration ?: 0
        // Minutes are not capped at 60: 125 gives 02:05 and 3700 gives 61:40, while a null
        // duration shows 00:00.
        return String.format("%02d:%02d", d / 60, d % 60)
    }
}
