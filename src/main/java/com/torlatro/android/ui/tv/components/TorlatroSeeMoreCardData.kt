/*
 * Holds a see-more card's title, empty by default, as a BaseComponentData.
 */
package com.torlatro.android.ui.tv.components

import com.torlatro.android.base.BaseComponentData

data class TorlatroSeeMoreCardData(
    val title: String = ""
)  : BaseComponentData()
