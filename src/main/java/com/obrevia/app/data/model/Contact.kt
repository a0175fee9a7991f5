/*
 * Holds one contact and derives a display name and a one-character index key from whichever name
 * fields are set.
 */
package com.obrevia.app.data.model

// ==================== 联系人 ====================

data class Contact(
    val id: Int = 0,
    val userId: Int? = null,
    val contactId: Int? = null,
    val user: User? = null,
    val nickname: String? = null,
    val tags: List<String>? = null,
    val isBlocked: Boolean = false,
    val username: String? = null,
    val avatar: String? = null,
    val online: Boolean = false,
    val createdAt: String? = null
) {
    /**
     * A blank nickname falls through like a null one; with no name at all it uses contactId, else
     * id, e.g. 用户42.
     */
    val displayName: String
        get() = nickname?.ifBlank { null }
            ?: user?.displayName
            ?: username
            ?: "用户${contactId ?: id}"

    val firstLetter: String
        get() {
            val name = displayName
            if (name.isEmpty()) return "#"
            val first = name.first()
            // Any Unicode letter counts, so a leading Chinese character is its own key; digits and
            // symbols give #.
            if (first.isLetter()) return first.toString().uppercase()
            return "#"
        }
}
