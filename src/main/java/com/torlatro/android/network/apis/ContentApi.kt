package com.torlatro.android.network.apis

import com.torlatro.android.network.models.AddCommentRequest
import com.torlatro.android.network.models.CommentItemResponse
import com.torlatro.android.network.models.Content
import com.torlatro.android.network.models.GetPlaylistContents200Response
import com.torlatro.android.network.models.UserPlaylistCardResponse
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Content, comment and playlist-membership endpoints. Paths use three roots: api/contents,
 * api/playlists and the singular api/playlist. getPlaylistContents and getPlaylistContentsByNumber
 * differ only in that segment, so keep them apart when editing. Playlist edits pass contentId as a
 * query parameter, including on the DELETE, which carries no body. createPlaylistAndAddContent
 * sends playlistName under the query key title, so renaming the Kotlin parameter leaves the
 * request unchanged. A null contentId on the playlist-content calls drops that parameter.
 * getNextRecommendation sits under api/v and always sends nextRecommIndex because it is a non-null
 * Int. These suspend functions return the body type, so a non-2xx status throws Retrofit's
 * HttpException instead of returning a value.
 */
interface ContentApi {

    /**
     * Add some comment to content
     *
     * @param contentId  (required)
     * @param addCommentRequest  (required)
     * @return [CommentItemResponse]
     */
    @POST("api/contents/{contentId}/comment")
    suspend fun addComment(@Path("contentId") contentId: kotlin.String, @Body addCommentRequest: AddCommentRequest): CommentItemResponse

    /**
     * Add content to an existing playlist
     *
     * @param playlistId  (required)
     * @param contentId  (required)
     * @return [Boolean]
     */
    @POST("api/playlists/{playlistId}/add-content")
    suspend fun addContentToPlaylist(@Path("playlistId") playlistId: kotlin.String, @Query("contentId") contentId: kotlin.String): kotlin.Boolean

    /**
     * Create playlist and add content
     *
     * @param contentId  (required)
     * @param playlistName  (required)
     * @return [Boolean]
     */
    @POST("api/playlist/create-add-content")
    suspend fun createPlaylistAndAddContent(@Query("contentId") contentId: kotlin.String, @Query("title") playlistName: kotlin.String): kotlin.Boolean

    /**
     * delete content from playlist
     *
     * @param playlistId  (required)
     * @param contentId  (required)
     * @return [Boolean]
     */
    @DELETE("api/playlists/{playlistId}/delete-content")
    suspend fun deleteContentFromPlaylist(@Path("playlistId") playlistId: kotlin.String, @Query("contentId") contentId: kotlin.String): kotlin.Boolean

    /**
     * Get content&#39;s comments
     *
     * @param contentId  (required)
     * @return [kotlin.collections.List<CommentItemResponse>]
     */
    @GET("api/contents/{contentId}/comments")
    suspend fun getComments(@Path("contentId") contentId: kotlin.String): kotlin.collections.List<CommentItemResponse>

    /**
     * Get content and related content
     *
     * @param contentId  (required)
     * @return [kotlin.collections.List<Content>]
     */
    @GET("api/contents/{contentId}/list")
    suspend fun getContentAndRelated(@Path("contentId") contentId: kotlin.String): kotlin.collections.List<Content>

    /**
     * Get content by ID
     *
     * @param contentId  (required)
     * @return [Content]
     */
    @GET("api/contents/{contentId}")
    suspend fun getContentById(@Path("contentId") contentId: kotlin.String): Content

    /**
     * get next recommendation in JSON format
     *
     * @param videoId  (required)
     * @param nextRecommIndex  (required)
     * @return [Content]
     */
    @GET("api/v/{videoId}/next-recommendation")
    suspend fun getNextRecommendation(@Path("videoId") videoId: kotlin.String, @Query("nextRecommIndex") nextRecommIndex: kotlin.Int): Content

    /**
     * Get channel&#39;s contents
     *
     * @param channelId  (required)
     * @param contentId  (optional)
     * @return [GetPlaylistContents200Response]
     */
    @GET("api/playlists/{channelId}/contents")
    suspend fun getPlaylistContents(@Path("channelId") channelId: kotlin.String, @Query("contentId") contentId: kotlin.String? = null): GetPlaylistContents200Response

    /**
     * Get channel&#39;s contents
     *
     * @param channelId  (required)
     * @param contentId  (optional)
     * @return [GetPlaylistContents200Response]
     */
    @GET("api/playlist/{channelId}/contents")
    suspend fun getPlaylistContentsByNumber(@Path("channelId") channelId: kotlin.String, @Query("contentId") contentId: kotlin.String? = null): GetPlaylistContents200Response

    /**
     * Get user&#39;s playlists
     *
     * @param contentId  (required)
     * @return [kotlin.collections.List<UserPlaylistCardResponse>]
     */
    @GET("api/user/playlists/contents/{contentId}")
    suspend fun getUserPlaylistContents(@Path("contentId") contentId: kotlin.String): kotlin.collections.List<UserPlaylistCardResponse>

    /**
     * Get content&#39;s wish flag
     *
     * @param contentId  (required)
     * @return [Boolean]
     */
    @GET("api/contents/{contentId}/wish")
    suspend fun getWishContent(@Path("contentId") contentId: kotlin.String): kotlin.Boolean

    /**
     * Toggle content&#39;s wish flag
     *
     * @param contentId  (required)
     * @return [Boolean]
     */
    @POST("api/contents/{contentId}/toggle-wish")
    suspend fun toggleWishContent(@Path("contentId") contentId: kotlin.String): kotlin.Boolean

}
