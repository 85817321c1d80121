package com.torlatro.android.helper

/**
 * Holds the path of the link the app was launched with until the home screen has opened it.
 */
object DeeplinkHelper {

    private var deeplinkUrl: String = ""

    fun addDeeplinkUrl(uri: String) {
        deeplinkUrl = uri
    }

    fun isDeeplinkUrl(): Boolean = deeplinkUrl.isNotEmpty()

    fun getDeeplinkUrl(): String = deeplinkUrl

    fun clearDeeplinkUrl() {
        deeplinkUrl = ""
    }
}
