/*
 * Registers the TV screens' view models with Koin, one viewModel factory per screen, so a screen
 * that requests one gets a fresh instance built on demand. Each get() asks the Koin graph for a
 * dependency by type, and those dependencies must be bound in other modules. If any binding is
 * missing, Koin throws when that view model is first created.
 */
package com.torlatro.android.screens.tv.di

import com.torlatro.android.mapper.TorlatroHomeItemMapper
import com.torlatro.android.screens.tv.artist.TorlatroArtistViewModel
import com.torlatro.android.screens.tv.category.TorlatroCategoryViewModel
import com.torlatro.android.screens.tv.home.TorlatroHomeViewModel
import com.torlatro.android.screens.tv.player.TorlatroPlayerViewModel
import com.torlatro.android.screens.tv.playlist.TorlatroPlayListViewModel
import com.torlatro.android.screens.tv.profile.ProfileViewModel
import com.torlatro.android.screens.tv.search.SearchViewModel

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val screensModule = module {
    viewModel {
        TorlatroPlayListViewModel(
            get(),
            get(),
            get()
        )
    }
    viewModel {
        SearchViewModel(
            get(),
            get()
        )
    }
    viewModel {
        TorlatroCategoryViewModel(
            get(),
            get()
        )
    }
    // The mapper is constructed directly instead of resolved through get(), so each new home view
    // model gets its own mapper instance.
    viewModel {
        TorlatroHomeViewModel(
            get(),
            TorlatroHomeItemMapper()
        )
    }

    viewModel {
        TorlatroArtistViewModel(
            get(),
            get()
        )
    }

    // Each get() takes its type from the matching constructor parameter, so these six calls must
    // stay in step with that constructor's signature.
    viewModel {
        TorlatroPlayerViewModel(
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
        )
    }

    viewModel {
        ProfileViewModel(get())
    }
}
