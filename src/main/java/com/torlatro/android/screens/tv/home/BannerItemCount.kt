/*
 * Reports how many banners the pager holds, reading the items list of homeItem on each call rather
 * than storing a count.
 */
package com.torlatro.android.screens.tv.home

import com.torlatro.android.base.BaseComponentData
import com.torlatro.android.ui.tv.components.TorlatroBannerImagePagerData

internal class BannerItemCount(
    private val homeItem: BaseComponentData
) : () -> Int {
    /**
     * This throws ClassCastException unless homeItem is a TorlatroBannerImagePagerData.
     */
    override fun invoke(): Int {
        // An empty items list yields 0.
        return (homeItem as TorlatroBannerImagePagerData).items.size
    }
}
