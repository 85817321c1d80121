/*
 * Declares a Koin module that registers one factory for each screen's view model. Each factory
 * builds its view model from repositories pulled out of the container. The module must be loaded
 * with definitions for those repositories, `DataSource.Factory` and `SharedPrefHelper`, or
 * creating a view model fails.
 */
package com.torlatro.android.screens.di

import androidx.media3.datasource.DataSource
import com.torlatro.android.helper.SharedPrefHelper
import com.torlatro.android.mapper.TorlatroHomeItemMapper
import com.torlatro.android.network.repository.ArtistRepository
import com.torlatro.android.network.repository.CategoryRepository
import com.torlatro.android.network.repository.ContentRepository
import com.torlatro.android.network.repository.HomeRepository
import com.torlatro.android.network.repository.PlaylistRepository
import com.torlatro.android.network.repository.ProfileRepository
import com.torlatro.android.network.repository.SearchRepository
import com.torlatro.android.player.TorlatroPlayerViewModel
import com.torlatro.android.screens.artist.TorlatroArtistViewModel
import com.torlatro.android.screens.category.TorlatroCategoryViewModel
import com.torlatro.android.screens.home.TorlatroHomeViewModel
import com.torlatro.android.screens.playlist.TorlatroPlayListViewModel
import com.torlatro.android.screens.profile.ProfileViewModel
import com.torlatro.android.screens.search.SearchViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

/**
 * Each `get` resolves by type when the view model is created, not when the module loads, so a
 * missing definition only surfaces once that screen first requests its view model.
 */
val screensModule = module {
    // The mapper is built directly on each creation rather than resolved from the container.
    viewModel { TorlatroHomeViewModel(get<HomeRepository>(), TorlatroHomeItemMapper()) }
    viewModel { TorlatroArtistViewModel(get<ArtistRepository>(), get<ProfileRepository>()) }
    viewModel {
        TorlatroPlayListViewModel(
            get<PlaylistRepository>(),
            get<ProfileRepository>(),
            get<ContentRepository>()
        )
    }
    viewModel { SearchViewModel(get<SearchRepository>(), get<CategoryRepository>()) }
    viewModel { TorlatroCategoryViewModel(get<CategoryRepository>(), get<ProfileRepository>()) }
    // The `DataSource.Factory` and `SharedPrefHelper` are resolved by type with no qualifier, so
    // the unqualified definition for each is used.
    viewModel {
        TorlatroPlayerViewModel(
            get<PlaylistRepository>(),
            get<ContentRepository>(),
            get<ArtistRepository>(),
            get<ProfileRepository>(),
            get<DataSource.Factory>(),
            get<SharedPrefHelper>()
        )
    }
    viewModel { ProfileViewModel(get<ProfileRepository>()) }
}
