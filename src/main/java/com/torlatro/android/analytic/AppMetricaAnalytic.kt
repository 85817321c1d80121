/*
 * Thin wrapper that sends named events, with optional string properties, and errors with their
 * throwable to AppMetrica.
 */
package com.torlatro.android.analytic

import io.appmetrica.analytics.AppMetrica

object AppMetricaAnalytic {

    fun logEvent(
        eventName: String,
        properties: Map<String, String> = emptyMap()
    ) {
        // An empty map, which is the default, takes the name-only overload instead.
        if (properties.isNotEmpty()) {
            AppMetrica.reportEvent(eventName, properties)
        } else {
            AppMetrica.reportEvent(eventName)
        }
    }

    fun logError(message: String, error: Throwable) = AppMetrica.reportError(message, error)

}
