/*
 * Carries the two strings that the track-and-composer column displays, and both are required and
 * non-null.
 */
package com.torlatro.android.ui.tv.components

data class TrackComposerNameComponentData(
    val trackName: String,
    val composerName: String
)
