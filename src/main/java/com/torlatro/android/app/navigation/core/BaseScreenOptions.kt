/*
 * Per-route display settings, holding one flag for menu visibility.
 */
package com.torlatro.android.app.navigation.core

data class BaseScreenOptions(
    val isMenuVisible: Boolean,
)
