/*
 * Declares the Koin module that builds each network repository. Every entry is a factory, so each
 * injection creates a new instance instead of sharing one. Constructor arguments come from get(),
 * which resolves the APIs and helper from definitions in other loaded modules; if one of those is
 * missing, resolution fails when the repository is injected. bind registers each implementation
 * under its abstract repository type as well, so consumers can depend on that type.
 */
package com.torlatro.android.network.repository.di

import com.torlatro.android.network.repository.ArtistRepository
import com.torlatro.android.network.repository.ArtistRepositoryImpl
import com.torlatro.android.network.repository.AuthRepositoryImpl
import com.torlatro.android.network.repository.CategoryRepository
import com.torlatro.android.network.repository.CategoryRepositoryImpl
import com.torlatro.android.network.repository.ContentRepository
import com.torlatro.android.network.repository.ContentRepositoryImpl
import com.torlatro.android.network.repository.HomeRepository
import com.torlatro.android.network.repository.HomeRepositoryImpl
import com.torlatro.android.network.repository.PlaylistRepository
import com.torlatro.android.network.repository.PlaylistRepositoryImpl
import com.torlatro.android.network.repository.ProfileRepository
import com.torlatro.android.network.repository.SearchRepository
import com.torlatro.android.network.repository.SearchRepositoryImpl
import org.koin.core.module.Module
import org.koin.dsl.bind
import org.koin.dsl.module

val repositoryModule: Module = module {
    // Each get() takes its type from the named constructor parameter it fills.
    factory { HomeRepositoryImpl(homeApi = get()) } bind HomeRepository::class

    factory {
        ArtistRepositoryImpl(artistApi = get())
    } bind ArtistRepository::class

    factory {
        PlaylistRepositoryImpl(playlistApi = get())
    } bind PlaylistRepository::class

    factory {
        SearchRepositoryImpl(searchApi = get())
    } bind SearchRepository::class

    factory {
        CategoryRepositoryImpl(categoryApi = get())
    } bind CategoryRepository::class

    factory {
        ContentRepositoryImpl(contentApi = get())
    } bind ContentRepository::class

    // AuthRepositoryImpl is bound to ProfileRepository, so a request for ProfileRepository gets
    // this instance, built from four resolved dependencies.
    factory {
        AuthRepositoryImpl(
            authApi = get(),
            loginApi = get(),
            profileApi = get(),
            sharedPrefHelper = get()
        )
    } bind ProfileRepository::class
}
