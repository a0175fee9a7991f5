/*
 * Wraps a Boolean flow so its collectors receive only true values, by routing the source through a
 * TrueOnlyCollector.
 */
package com.obrevia.app.ui.chat

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class TrueOnlyFlow(
    private val source: Flow<Boolean>
) : Flow<Boolean> {

    override suspend fun collect(collector: FlowCollector<Boolean>) {

        source.collect(

            TrueOnlyCollector(collector)
        )
    }
}
