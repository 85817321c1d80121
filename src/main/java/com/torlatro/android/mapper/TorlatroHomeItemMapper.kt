/*
 * Builds the ordered home-screen component list: the banner pager first, then home items with the
 * artist carousel and the optional playlists response inserted at fixed positions. The list is
 * returned paired with its size.
 */
package com.torlatro.android.mapper

import com.torlatro.android.base.BaseComponentData
import com.torlatro.android.network.models.ArtistCard
import com.torlatro.android.network.models.FetchCategoryPlaylists200Response
import com.torlatro.android.network.models.HomeBanner
import com.torlatro.android.network.models.HomeItem
import com.torlatro.android.ui.data.TorlatroArtistCardCarouselData
import com.torlatro.android.ui.tv.components.TorlatroBannerImagePagerData
import kotlin.Pair

class TorlatroHomeItemMapper {

    fun generateHomeItems(
        homeItems: List<HomeItem>,
        homeArtists: List<ArtistCard>,
        homePlaylists: FetchCategoryPlaylists200Response?,
        homeBanner: List<HomeBanner>,
    ): Pair<List<BaseComponentData>, Int> {
        val items = mutableListOf<BaseComponentData>()
        val torlatroBannerImagePagerData = TorlatroBannerImagePagerData(homeBanner)
        items.add(torlatroBannerImagePagerData)
        val torlatroArtistCardCarouselData = TorlatroArtistCardCarouselData(homeArtists)

        // With three or more items, the carousel follows the first two. For example, five items
        // plus playlists give banner, h0, h1, carousel, h2, h3, playlists, h4, with a count of 8.
        if (homeItems.isNotEmpty() && homeItems.size >= 3) {
            items.addAll(homeItems.subList(0, 2))
            items.add(torlatroArtistCardCarouselData)
            if (homeItems.size == 3) {
                items.add(homeItems[2])
                if (homePlaylists != null) {
                    items.add(homePlaylists)
                }
                return items to items.size
            } else {
                // Size is at least four here, so indices 2 and 3 exist, and playlists land after
                // the fourth item.
                items.addAll(homeItems.subList(2, 4))
            }
            if (homePlaylists != null) {
                items.add(homePlaylists)
            }
            items.addAll(homeItems.subList(4, homeItems.size))
            return items to items.size
        } else {
            // With fewer than three items, all of them come first; an empty list without playlists
            // yields banner and carousel, count 2.
            items.addAll(homeItems)
            items.add(torlatroArtistCardCarouselData)
            if (homePlaylists != null) {
                items.add(homePlaylists)
            }
            return items to items.size
        }
    }
}
