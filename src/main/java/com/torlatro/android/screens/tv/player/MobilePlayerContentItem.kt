/*
 * Draws one entry of a lazy list of Content items, converting the item at the given index with
 * toContentCard before handing it to SimpleVideoComponent with horizontal padding.
 */
package com.torlatro.android.screens.tv.player

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.torlatro.android.network.models.Content
import com.torlatro.android.network.models.ContentCard
import com.torlatro.android.ui.mobile.components.SimpleVideoComponent

class MobilePlayerContentItem(
    val items: List<Content>,
    val onContentClicked: (ContentCard) -> Unit) :
    @Composable
    (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val currItem = items[index]
        SimpleVideoComponent(
            modifier = Modifier.padding(horizontal = 16.dp),
            data = currItem.toContentCard(),
            onItemClicked = remember(onContentClicked) { { card: ContentCard -> onContentClicked(card) } }
        )
    }
}
