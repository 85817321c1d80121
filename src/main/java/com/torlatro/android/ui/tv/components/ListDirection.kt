package com.torlatro.android.ui.tv.components

/**
 * Direction in which a list is laid out.
 */
enum class ListDirection {
    /**
     * A when over this enum needs only these two branches.
     */
    HORIZONTAL, VERTICAL
}
