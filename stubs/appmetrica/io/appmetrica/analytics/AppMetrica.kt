// Stand-in for the AppMetrica analytics SDK: its real package refuses the app's placeholder key and
// reports only to its maker's servers. This one keeps the reported events in memory and in the log.
package io.appmetrica.analytics

import android.content.Context
import android.util.Log

class AppMetricaConfig private constructor(val apiKey: String) {
    class Builder(private val apiKey: String) {
        fun build() = AppMetricaConfig(apiKey)
    }

    companion object {
        @JvmStatic
        fun newConfigBuilder(apiKey: String) = Builder(apiKey)
    }
}

object AppMetrica {
    /** Every event reported since the process started: its name and attributes. */
    val events = mutableListOf<Pair<String, Map<String, Any?>>>()
    var config: AppMetricaConfig? = null
        private set

    @JvmStatic
    fun activate(context: Context, config: AppMetricaConfig) {
        this.config = config
    }

    @JvmStatic
    fun reportEvent(eventName: String) = reportEvent(eventName, emptyMap<String, Any?>())

    @JvmStatic
    fun reportEvent(eventName: String, attributes: Map<String, Any?>) {
        synchronized(events) { events += eventName to attributes }
        Log.i("AppMetrica", "event $eventName $attributes")
    }

    @JvmStatic
    fun reportError(message: String, error: Throwable?) {
        Log.e("AppMetrica", message, error)
    }
}
