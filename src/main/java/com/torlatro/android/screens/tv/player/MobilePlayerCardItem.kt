/*
 * Draws one entry of a lazy list of content cards; an instance is itself the composable item
 * function, taking the list scope and an index.
 */
package com.torlatro.android.screens.tv.player

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.torlatro.android.network.models.ContentCard
import com.torlatro.android.ui.mobile.components.SimpleVideoComponent

class MobilePlayerCardItem(
    val items: List<ContentCard>,
    val onContentClicked: (ContentCard) -> Unit) :
    @Composable
    (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // An index outside 0 until items.size throws, so the list's item count must match items.
        val currItem = items[index]
        SimpleVideoComponent(
            modifier = Modifier.padding(horizontal = 16.dp),
            data = currItem,
            onItemClicked = remember(onContentClicked) { { card: ContentCard -> onContentClicked(card) } }
        )
    }
}
