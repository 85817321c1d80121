/*
 * Handles a playlist entry tap: logs the id and title to analytics, has the view model play that
 * id, then closes the bottom sheet.
 */
package com.torlatro.android.screens.tv.player

import com.torlatro.android.analytic.AppMetricaAnalytic
import com.torlatro.android.network.models.Content

internal class MobilePlaylistItemClick(
    private val model: TorlatroPlayerViewModel,
    private val content: Content,
    private val onCloseBottomSheet: () -> Unit
) :
    () -> Unit {
    override fun invoke() {
        AppMetricaAnalytic.logEvent(
            "On Video Changed From PlayList",
            buildMap<String, String> {
                // Null values are logged as empty strings, and a null id is also played as an
                // empty string.
                this["id"] = content.id ?: ""
                this["name"] = content.title ?: ""
            }
        )
        model.onItemPlayed(content.id ?: "")
        onCloseBottomSheet.invoke()
    }
}
