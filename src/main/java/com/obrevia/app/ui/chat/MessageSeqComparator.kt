/*
 * Orders messages by seq, leaving direction and null handling to the supplied comparator.
 */
package com.obrevia.app.ui.chat

import com.obrevia.app.data.model.Message

class MessageSeqComparator(
    private val seqComparator: Comparator<Any?>
) : Comparator<Message> {

    override fun compare(a: Message, b: Message): Int =

        seqComparator.compare(a.seq, b.seq)
}
