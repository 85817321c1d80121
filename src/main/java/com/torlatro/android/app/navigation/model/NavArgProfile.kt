/*
 * Wraps one boolean login flag as a parcelable navigation argument.
 */
package com.torlatro.android.app.navigation.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Parcelize generates the Parcelable code from the constructor property.
 */
@Parcelize
data class NavArgProfile(val loginNavUp : Boolean): Parcelable
