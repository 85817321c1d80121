/*
 * Focus event whose random default uuid keeps repeated sends from comparing equal.
 */
package com.torlatro.android.base.event

import java.util.UUID

data class EventLooseMenuFocus(val uuid: String = UUID.randomUUID().toString()) : Event
