package com.torlatro.android.ui.tv.components

/**
 * Each TorlatroNavBarMenuItem carries one of these types.
 */
enum class TorlatroNavBarMenuItemType {
    HOME,
    SEARCH,
    PROFILE
}
