/*
 * Sealed set of events for the main screen, holding just RestoreFocus.
 */
package com.torlatro.android

sealed class MainUiEvents {
    data object RestoreFocus : MainUiEvents()
}
