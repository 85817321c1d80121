package com.torlatro.android.screens.tv.player

import android.app.Activity
import android.content.pm.ActivityInfo
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

object ScreenOrientationHelper {

    /**
     * Locks the activity in portrait mode (locked portrait).
     * Shows the system UI.
     */
    fun lockPortrait(activity: Activity) {
        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        activity.showSystemUI()
    }

    /**
     * Locks the activity in sensor landscape mode.
     * Hides the system UI.
     */
    fun lockLandscape(activity: Activity) {
        // Sensor landscape still lets the device flip between the two landscape directions.
        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        activity.hideSystemUI()
    }

    /**
     * Clears any manually set orientation and lets the device rotate freely.
     */
    fun unlockOrientation(activity: Activity) {
        // System UI visibility stays as the last lock left it.
        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
    }
}

fun Activity.hideSystemUI() {
    WindowCompat.getInsetsController(window, window.decorView).apply {
        hide(WindowInsetsCompat.Type.systemBars())
        systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
    }
}

fun Activity.showSystemUI() {
    WindowCompat.getInsetsController(window, window.decorView).show(WindowInsetsCompat.Type.systemBars())
}
