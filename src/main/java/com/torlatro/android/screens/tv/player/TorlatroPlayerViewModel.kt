package com.torlatro.android.screens.tv.player

/**
 * Each key's value equals its name, so renaming a constant changes its key.
 */
const val RESUME_POSITION = "RESUME_POSITION"
const val RESUME_NEEDED = "RESUME_NEEDED"
const val RESUME_ID = "RESUME_ID"
