/*
 * Checks that a user or group target turned into QR text parses back to an equal target, even
 * inside whitespace, and that a user link with no id or a foreign link parses to null.
 */
package com.obrevia.app.data

import com.obrevia.app.util.ImChatQrTarget
import com.obrevia.app.util.parseImChatQr
import com.obrevia.app.util.toQrText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class UtilRulesTest {
    @Test
    fun qrTextIsReadBackAndForeignTextIsRefused() {
        val user = ImChatQrTarget.User("u-42")
        val group = ImChatQrTarget.Group("ab12")
        assertEquals(user, parseImChatQr(user.toQrText()))
        // The leading space and trailing newline do not stop the parse from yielding the group.
        assertEquals(group, parseImChatQr(" " + group.toQrText() + "\n"))
        assertNull(parseImChatQr("imchat://user/"))
        assertNull(parseImChatQr("https://example.com/u-42"))
    }
}
