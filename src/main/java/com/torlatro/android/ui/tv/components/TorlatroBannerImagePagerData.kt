/*
 * Wraps the banner list as component data for an image pager.
 */
package com.torlatro.android.ui.tv.components

import com.torlatro.android.base.BaseComponentData
import com.torlatro.android.network.models.HomeBanner

data class TorlatroBannerImagePagerData(val items: List<HomeBanner>): BaseComponentData()
