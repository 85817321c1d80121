/*
 * Holds one nav bar entry's title, icon, type and selection flag.
 */
package com.torlatro.android.ui.tv.components

data class TorlatroNavBarMenuItem(
    val title: String,
    val icon: Int,
    val type: TorlatroNavBarMenuItemType,
    val isSelected: Boolean,
)
