/*
 * Chooses between ListingComponent's lazy list branch and its fixed-height grid branch.
 */
package com.torlatro.android.ui.tv.components

enum class ListingType {
    LIST, GRID
}
