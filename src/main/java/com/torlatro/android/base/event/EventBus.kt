/*
 * App-wide bus that keeps only the latest Event in a StateFlow. subscribe<T>() yields the current
 * and later events of type T.
 */
package com.torlatro.android.base.event

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.mapLatest

object EventBus {

    val bus = MutableStateFlow<Event>(EventNothing)

    fun send(event: Event) {
        // tryEmit on a StateFlow never fails, but an event equal to the current value emits
        // nothing.
        bus.tryEmit(event)
    }

    inline fun <reified T> subscribe(): Flow<T> = bus.filter { it is T }.mapLatest { it as T }
}
