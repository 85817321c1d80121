/*
 * Declares the content operations that a concrete repository must supply on top of contentApi, all
 * as suspend functions that return TorlatroResult. It covers single items, related and recommended
 * items, playlist membership, wish-list state and comments, and it holds no logic of its own.
 */
package com.torlatro.android.network.repository

import com.torlatro.android.network.TorlatroResult
import com.torlatro.android.network.apis.ContentApi
import com.torlatro.android.network.models.CommentItemResponse
import com.torlatro.android.network.models.Content
import com.torlatro.android.network.models.GetPlaylistContents200Response
import com.torlatro.android.network.models.UserPlaylistCardResponse

/**
 * contentApi is protected so that subclasses can make their calls through it, while it stays
 * hidden from callers.
 */
abstract class ContentRepository(protected val contentApi: ContentApi) : BaseRepository() {

    abstract suspend fun getContentById(
        contentId: String
    ): TorlatroResult<Content>

    abstract suspend fun getContentAndRelated(
        contentId: String
    ): TorlatroResult<List<Content>>

    abstract suspend fun getNextRecommendationVideo(
        contentId: String,
        nextRecommIndex: Int
    ): TorlatroResult<Content>

    abstract suspend fun getPlaylistContents(
        channelId: String,
        contentId: String? = null,
    ): TorlatroResult<GetPlaylistContents200Response>

    abstract suspend fun addOrRemoveContentToFromPlaylist(
        contentId: String,
        playlistId: String,
        isIncluded: Boolean
    ): TorlatroResult<Boolean>

    abstract suspend fun createPlaylistAndAddContent(
        contentId: String,
        playlistName: String
    ): TorlatroResult<Boolean>

    abstract suspend fun getUserPlaylistContents(
        contentId: String
    ): TorlatroResult<List<UserPlaylistCardResponse>>

    abstract suspend fun getContentIsWishListed(
        contentId: String
    ): TorlatroResult<Boolean>

    abstract suspend fun toggleContentWishList(
        contentId: String
    ): TorlatroResult<Boolean>

    abstract suspend fun addComment(
        contentId: String,
        comment: String
    ): TorlatroResult<CommentItemResponse>

    abstract suspend fun getCommentsByContentId(
        contentId: String
    ): TorlatroResult<List<CommentItemResponse>>
}
