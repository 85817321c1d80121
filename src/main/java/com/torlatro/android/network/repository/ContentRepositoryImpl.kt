/*
 * Wraps ContentApi calls for content details, comments, wishlist state, next recommendations and
 * user playlists, and returns each one as a TorlatroResult. Each override makes exactly one API
 * call and passes the decoded value through unchanged in Success. This class keeps no fields of
 * its own; every call goes through the contentApi handed to the superclass. Two methods pick
 * between endpoints: the playlist lookup by the form of the channel id, and the playlist update by
 * the isIncluded flag.
 */
package com.torlatro.android.network.repository

import com.torlatro.android.network.TorlatroResult
import com.torlatro.android.network.apis.ContentApi
import com.torlatro.android.network.models.AddCommentRequest
import com.torlatro.android.network.models.CommentItemResponse
import com.torlatro.android.network.models.Content
import com.torlatro.android.network.models.GetPlaylistContents200Response
import com.torlatro.android.network.models.UserPlaylistCardResponse

/**
 * Every method turns any Exception thrown by ContentApi into TorlatroResult.Error instead of
 * throwing, so callers only branch on the result type.
 */
class ContentRepositoryImpl constructor(contentApi: ContentApi) : ContentRepository(contentApi) {
    /**
     * The list is returned exactly as the API gives it, so an empty list is still a Success.
     */
    override suspend fun getContentAndRelated(contentId: String): TorlatroResult<List<Content>> {
        return try {
            val contents = contentApi.getContentAndRelated(contentId)
            TorlatroResult.Success(contents)
        } catch (e: Exception) {
            TorlatroResult.Error(e)
        }
    }

    override suspend fun getContentById(contentId: String): TorlatroResult<Content> {
        return try {
            val content = contentApi.getContentById(contentId)
            TorlatroResult.Success(content)
        } catch (e: Exception) {
            TorlatroResult.Error(e)
        }
    }

    override suspend fun getPlaylistContents(
        channelId: String,
        contentId: String?
    ): TorlatroResult<GetPlaylistContents200Response> = try {
        // Numeric channel ids are looked up by number
        val result = if (channelId.toLongOrNull() == null)
            // toLongOrNull decides the route: "abc" gives null and lands here, while "42" parses
            // and goes to the number endpoint. A digit string too long for a Long, such as twenty
            // nines, also gives null and so comes here. A null contentId is passed on as is to
            // either call.
            contentApi.getPlaylistContents(channelId, contentId)
        else
            contentApi.getPlaylistContentsByNumber(channelId,contentId)
        TorlatroResult.Success(result)
    } catch (e: Exception) {
        TorlatroResult.Error(e)
    }

    override suspend fun getCommentsByContentId(contentId: String): TorlatroResult<List<CommentItemResponse>> {
        return try {
            val comments = contentApi.getComments(contentId)
            TorlatroResult.Success(comments)
        } catch (e: Exception) {
            TorlatroResult.Error(e)
        }
    }

    /**
     * Success carries whatever Boolean the API returns, and no wishlist state is cached here.
     */
    override suspend fun getContentIsWishListed(contentId: String): TorlatroResult<Boolean> {
        return try {
            val wish = contentApi.getWishContent(contentId)
            TorlatroResult.Success(wish)
        }
        catch (e: Exception) {
            TorlatroResult.Error(e)
        }
    }

    /**
     * The toggle needs no current state from the caller; the returned Boolean comes straight from
     * the API.
     */
    override suspend fun toggleContentWishList(contentId: String): TorlatroResult<Boolean> {
        return try {
            val wished = contentApi.toggleWishContent(contentId)
            TorlatroResult.Success(wished)
        }
        catch (e: Exception) {
            TorlatroResult.Error(e)
        }
    }

    /**
     * There is no range check on nextRecommIndex here; it is forwarded as given.
     */
    override suspend fun getNextRecommendationVideo(contentId: String, nextRecommIndex: Int): TorlatroResult<Content> {
        return try {
            val content =  contentApi.getNextRecommendation(contentId,nextRecommIndex)
            TorlatroResult.Success(content)}
        catch (e: Exception) {
            TorlatroResult.Error(e)
        }
    }

    override suspend fun addComment(
        contentId: String,
        comment: String
    ): TorlatroResult<CommentItemResponse> {
        return try {
            // The request is built inside the try, so a failure while building it also becomes an
            // Error. The comment text is not trimmed or checked first.
            val request = AddCommentRequest(comment)
            val response = contentApi.addComment(contentId, request)
            TorlatroResult.Success(response)
        } catch (e: Exception) {
            TorlatroResult.Error(e)
        }
    }

    override suspend fun getUserPlaylistContents(contentId: String): TorlatroResult<List<UserPlaylistCardResponse>> =
        try {
            // The contentId is forwarded as is, and the result is a list of user playlist cards,
            // not contents.
            val data = contentApi.getUserPlaylistContents(contentId)
            TorlatroResult.Success(data)
        } catch (e: Exception) {
            TorlatroResult.Error(e)
        }

    override suspend fun addOrRemoveContentToFromPlaylist(
        contentId: String,
        playlistId: String,
        isIncluded: Boolean
    ): TorlatroResult<Boolean> = try {
        // When isIncluded is true the content is removed, and when false it is added. For example,
        // isIncluded = true with playlistId "p1" calls deleteContentFromPlaylist("p1", contentId).
        // Both endpoints take playlistId first, the reverse of this method's parameters.
        val data = if (isIncluded) {
            contentApi.deleteContentFromPlaylist(playlistId, contentId)
        } else {
            contentApi.addContentToPlaylist(playlistId, contentId)
        }
        TorlatroResult.Success(data)
    } catch (e: Exception) {
        TorlatroResult.Error(e)
    }

    override suspend fun createPlaylistAndAddContent(
        contentId: String,
        playlistName: String
    ): TorlatroResult<Boolean> =
        try {
            // Here contentId comes first and playlistName second, and the API's Boolean is passed
            // through unchanged.
            val data = contentApi.createPlaylistAndAddContent(contentId, playlistName)
            TorlatroResult.Success(data)
        } catch (e: Exception) {
            TorlatroResult.Error(e)
        }


}
