/*
 * Sealed root for profile UI events; subclasses must share this package and module.
 */
package com.torlatro.android.screens.tv.profile

sealed class ProfileUiEvents {
}
