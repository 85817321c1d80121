/*
 * Placeholder Event that EventBus holds until anything is sent.
 */
package com.torlatro.android.base.event

object EventNothing : Event
