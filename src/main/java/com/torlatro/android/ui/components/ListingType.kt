/*
 * Selects lazy list or lazy grid layout in ListingComponent.
 */
package com.torlatro.android.ui.components

enum class ListingType {
    LIST,
    GRID
}
