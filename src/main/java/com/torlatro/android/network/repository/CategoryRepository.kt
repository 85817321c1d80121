/*
 * Declares the category operations that a concrete repository must supply, each returning a
 * TorlatroResult. It extends BaseRepository so that implementations can wrap their calls in
 * safeRequest, and it keeps categoryApi protected so that subclasses can call it.
 */
package com.torlatro.android.network.repository

import com.torlatro.android.network.TorlatroResult
import com.torlatro.android.network.apis.CategoryApi
import com.torlatro.android.network.models.Category
import com.torlatro.android.network.models.CategoryCard
import com.torlatro.android.network.models.FetchCategoryArtists200Response
import com.torlatro.android.network.models.FetchCategoryPlaylists200Response

abstract class CategoryRepository(protected val categoryApi: CategoryApi) : BaseRepository() {
    abstract suspend fun fetchCategories(): TorlatroResult<List<CategoryCard>>
    abstract suspend fun fetchCategoryById(categoryId: String): TorlatroResult<Category>
    abstract suspend fun getWishCategory(categoryId: String): TorlatroResult<Boolean>
    abstract suspend fun toggleWishCategory(categoryId: String): TorlatroResult<Boolean>

    /**
     * Overrides cannot declare their own default values, so this page default of 0 applies to
     * every implementation.
     */
    abstract suspend fun fetchCategoryArtists(
        query: String,
        page: Int = 0
    ): TorlatroResult<FetchCategoryArtists200Response>

    abstract suspend fun fetchCategoryPlaylists(
        categoryId: String,
        page: Int = 0
    ): TorlatroResult<FetchCategoryPlaylists200Response>
}
