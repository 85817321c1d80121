/*
 * Filters a flow's events by type: each EventLooseMenuFocus goes on to the downstream collector,
 * and every other event is dropped.
 */
package com.torlatro.android.screens.tv.search

import com.torlatro.android.base.event.Event
import com.torlatro.android.base.event.EventLooseMenuFocus

import kotlinx.coroutines.flow.FlowCollector

class LooseMenuFocusCollector(
    private val downstream: FlowCollector<Event>
) : FlowCollector<Event> {
    override suspend fun emit(value: Event) {
        // Only menu focus loss events are passed on
        if (value is EventLooseMenuFocus) {
            // This suspends until the downstream collector has handled the event.
            downstream.emit(value)
        }
    }
}
