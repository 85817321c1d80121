/*
 * Holds the list of artist cards that a carousel component shows.
 */
package com.torlatro.android.ui.data

import com.torlatro.android.base.BaseComponentData
import com.torlatro.android.network.models.ArtistCard

data class TorlatroArtistCardCarouselData(
    val items: List<ArtistCard>
) : BaseComponentData()
