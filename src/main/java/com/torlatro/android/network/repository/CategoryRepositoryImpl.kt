/*
 * Turns each CategoryApi suspend call into a TorlatroResult so callers get a value back for both
 * outcomes. Each override passes its arguments unchanged to the API method of the same name and
 * wraps whatever comes back. The only state is the categoryApi given to the CategoryRepository
 * base, and no call depends on another having run first.
 */
package com.torlatro.android.network.repository

import com.torlatro.android.network.TorlatroResult
import com.torlatro.android.network.apis.CategoryApi
import com.torlatro.android.network.models.Category
import com.torlatro.android.network.models.CategoryCard
import com.torlatro.android.network.models.FetchCategoryArtists200Response
import com.torlatro.android.network.models.FetchCategoryPlaylists200Response

class CategoryRepositoryImpl(categoryApi: CategoryApi) : CategoryRepository(categoryApi) {

    override suspend fun fetchCategories(): TorlatroResult<List<CategoryCard>> {
        // Any Exception thrown by the API call comes back as TorlatroResult.Error, so callers
        // branch on the result instead of catching. Throwables that are not Exceptions still
        // propagate. The other methods here follow the same pattern.
        return try {
            // An empty list from the API is still a Success, not an Error.
            TorlatroResult.Success(categoryApi.fetchCategories())
        } catch (e: Exception) {
            TorlatroResult.Error(e)
        }
    }

    /**
     * Neither query nor page is checked here, so any range or format rule for them is left to the
     * API.
     */
    override suspend fun fetchCategoryArtists(
        query: String,
        page: Int
    ): TorlatroResult<FetchCategoryArtists200Response> {
        return try {
            TorlatroResult.Success(categoryApi.fetchCategoryArtists(query, page))
        } catch (e: Exception) {
            TorlatroResult.Error(e)
        }
    }

    override suspend fun fetchCategoryById(
        categoryId: String
    ): TorlatroResult<Category> {
        return try {
            // An empty or unknown categoryId is sent as given, and the result depends only on how
            // the API answers it.
            TorlatroResult.Success(categoryApi.fetchCategoryById(categoryId))
        } catch (e: Exception) {
            TorlatroResult.Error(e)
        }
    }

    override suspend fun fetchCategoryPlaylists(
        categoryId: String,
        page: Int
    ): TorlatroResult<FetchCategoryPlaylists200Response> {
        return try {
            TorlatroResult.Success(categoryApi.fetchCategoryPlaylists(categoryId, page))
        } catch (e: Exception) {
            TorlatroResult.Error(e)
        }
    }

    override suspend fun getWishCategory(categoryId: String): TorlatroResult<Boolean> {
        return try {
            // The Boolean is passed through as the API returns it and is not cached here, so
            // reading it after a toggle asks the API again.
            TorlatroResult.Success(categoryApi.getWishCategory(categoryId))
        } catch (e: Exception) {
            TorlatroResult.Error(e)
        }
    }

    override suspend fun toggleWishCategory(categoryId: String): TorlatroResult<Boolean> {
        return try {
            // Nothing here ties this call to getWishCategory; the returned Boolean is only what
            // the API reports for this toggle.
            TorlatroResult.Success(categoryApi.toggleWishCategory(categoryId))
        } catch (e: Exception) {
            TorlatroResult.Error(e)
        }
    }
}
