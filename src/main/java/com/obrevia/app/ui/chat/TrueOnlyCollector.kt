package com.obrevia.app.ui.chat

import kotlinx.coroutines.flow.FlowCollector

// Passes only true values on to the downstream collector.
class TrueOnlyCollector(
    private val collector: FlowCollector<Boolean>
) : FlowCollector<Boolean> {

    override suspend fun emit(value: Boolean) {

        // False values are dropped and never reach the downstream collector.
        if (value) {
            collector.emit(value)
        }
    }
}
