/*
 * Declares an empty sealed event type for the profile view model.
 */
package com.torlatro.android.screens.profile

sealed class ProfileUiEvents {
}
