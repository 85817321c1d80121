package com.torlatro.android.network.apis

import com.torlatro.android.network.models.Category
import com.torlatro.android.network.models.CategoryCard
import com.torlatro.android.network.models.FetchCategoryArtists200Response
import com.torlatro.android.network.models.FetchCategoryPlaylists200Response
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Category endpoints. Paged calls default page to 0, and an explicit null drops the parameter.
 * FetchCategoryPlaylists200Response is also returned by the artist, home and search channel calls,
 * so changing its shape affects all of them. Wish reads use GET and toggles use POST; both return
 * a Boolean.
 */
interface CategoryApi {

    /**
     * fetchCategories
     *
     * @return [kotlin.collections.List<CategoryCard>]
     */
    @GET("api/categories")
    suspend fun fetchCategories(): kotlin.collections.List<CategoryCard>

    /**
     * Category&#39;s artists
     *
     * @param categoryId  (required)
     * @param page  (optional, default to 0)
     * @return [FetchCategoryArtists200Response]
     */
    @GET("api/categories/{categoryId}/artists")
    suspend fun fetchCategoryArtists(@Path("categoryId") categoryId: kotlin.String, @Query("page") page: kotlin.Int? = 0): FetchCategoryArtists200Response

    /**
     * Get category details by ID
     *
     * @param categoryId  (required)
     * @return [Category]
     */
    @GET("api/categories/{categoryId}")
    suspend fun fetchCategoryById(@Path("categoryId") categoryId: kotlin.String): Category

    /**
     * Category&#39;s channels
     *
     * @param categoryId  (required)
     * @param page  (optional, default to 0)
     * @return [FetchCategoryPlaylists200Response]
     */
    @GET("api/categories/{categoryId}/playlists")
    suspend fun fetchCategoryPlaylists(@Path("categoryId") categoryId: kotlin.String, @Query("page") page: kotlin.Int? = 0): FetchCategoryPlaylists200Response

    /**
     * Get category&#39;s wish flag
     *
     * @param categoryId  (required)
     * @return [Boolean]
     */
    @GET("api/categories/{categoryId}/wish")
    suspend fun getWishCategory(@Path("categoryId") categoryId: kotlin.String): kotlin.Boolean

    /**
     * Toggle category&#39;s wish flag
     *
     * @param categoryId  (required)
     * @return [Boolean]
     */
    @POST("api/categories/{categoryId}/toggle-wish")
    suspend fun toggleWishCategory(@Path("categoryId") categoryId: kotlin.String): kotlin.Boolean

}
