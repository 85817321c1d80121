/*
 * Picks the scroll axis ListingComponent uses for lists and grids.
 */
package com.torlatro.android.ui.components

enum class ListDirection {
    HORIZONTAL,
    VERTICAL
}
