/*
 * Maps a list index to the content type computed for the comment at that index.
 */
package com.torlatro.android.screens.tv.player

import com.torlatro.android.network.models.CommentItemResponse

internal class CommentItemContentType(
    private val contentType: (CommentItemResponse) -> Any?,
    private val items: List<CommentItemResponse>,
) : (Int) -> Any? {
    /**
     * An index outside items throws.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
