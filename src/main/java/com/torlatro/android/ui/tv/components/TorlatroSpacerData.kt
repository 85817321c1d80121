/*
 * Holds a spacer's width and height as plain Ints, both zero unless given.
 */
package com.torlatro.android.ui.tv.components

import com.torlatro.android.base.BaseComponentData

data class TorlatroSpacerData(
    val width: Int = 0,
    val height: Int = 0,
) : BaseComponentData()
