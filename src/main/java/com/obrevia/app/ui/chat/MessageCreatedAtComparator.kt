/*
 * Orders messages by createdAt, leaving direction and null handling to the supplied comparator.
 */
package com.obrevia.app.ui.chat

import com.obrevia.app.data.model.Message

class MessageCreatedAtComparator(
    private val createdAtComparator: Comparator<Any?>
) : Comparator<Message> {

    override fun compare(a: Message, b: Message): Int =

        createdAtComparator.compare(a.createdAt, b.createdAt)
}
