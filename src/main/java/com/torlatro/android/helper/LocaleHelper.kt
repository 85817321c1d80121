package com.torlatro.android.helper

import android.app.Activity
import android.content.res.Configuration
import java.util.Locale

/**
 * The UI is Persian: the activity's resources get the Persian locale and a right-to-left layout.
 */
object LocaleHelper {

    fun attach(activity: Activity) {
        val locale = Locale("fa")
        val config = Configuration(activity.resources.configuration)
        config.setLocale(locale)
        config.setLayoutDirection(locale)
        @Suppress("DEPRECATION")
        activity.resources.updateConfiguration(config, activity.resources.displayMetrics)
    }
}
