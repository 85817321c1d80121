/*
 * Marker interface with no members for messages posted through EventBus.
 */
package com.torlatro.android.base.event

interface Event
