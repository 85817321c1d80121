/*
 * Wraps an event flow so that its collectors receive only menu focus loss events.
 */
package com.torlatro.android.screens.tv.search

import com.torlatro.android.base.event.Event

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class BusEventFlow(private val upstream: Flow<Event>) : Flow<Event> {
    override suspend fun collect(collector: FlowCollector<Event>) {
        // Each collect starts a new collection of the upstream flow.
        upstream.collect(LooseMenuFocusCollector(collector))
    }
}
