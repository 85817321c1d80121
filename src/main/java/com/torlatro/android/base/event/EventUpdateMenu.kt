/*
 * Event carrying idx plus a random default uuid, so sends with the same idx still compare unequal.
 */
package com.torlatro.android.base.event

import java.util.UUID

data class EventUpdateMenu(val idx: Int, val uuid: String = UUID.randomUUID().toString()) : Event
