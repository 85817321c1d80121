/*
 * Immutable main-screen state; defaults give an empty menu, empty route and looseMenuFocus false.
 */
package com.torlatro.android

import com.torlatro.android.ui.tv.components.TorlatroNavBarMenuItem

data class MainUiState(
    val menuItems: List<TorlatroNavBarMenuItem> = listOf(),
    val currentScreenRoute: String = "",
    val looseMenuFocus: Boolean = false
)
