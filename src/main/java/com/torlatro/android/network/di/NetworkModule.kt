/*
 * Builds the networking graph in Koin around one OkHttpClient that carries the HttpBearerAuth
 * interceptor. The Retrofit instance and the Coil image loader both take that same client, so API
 * calls and image requests pass through the same interceptor. Each single is built on its first
 * lookup, so Retrofit reads the baseUrl getter at that moment; safeAddBaseUrl reads the getter
 * again on each call.
 */
package com.torlatro.android.network.di

import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DefaultHttpDataSource
import coil.ImageLoader
import coil.decode.SvgDecoder
import com.torlatro.android.network.apis.ArtistApi
import com.torlatro.android.network.apis.AuthApi
import com.torlatro.android.network.apis.CategoryApi
import com.torlatro.android.network.apis.ContentApi
import com.torlatro.android.network.apis.HomeApi
import com.torlatro.android.network.apis.LoginApi
import com.torlatro.android.network.apis.PlaylistApi
import com.torlatro.android.network.apis.ProfileApi
import com.torlatro.android.network.apis.SearchApi
import com.torlatro.android.network.interceptors.HttpBearerAuth
import okhttp3.OkHttpClient
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The backend's base URL: the system property torlatro.baseUrl, else the server on this machine.
 */
val baseUrl: String
    get() = System.getProperty("torlatro.baseUrl") ?: "http://localhost:8080/"

val networkModule = module {
    single { OkHttpClient.Builder().addInterceptor(HttpBearerAuth(get())).build() }
    single {
        Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(get())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }
    // Each API interface becomes a Retrofit proxy, created once on first lookup and then reused.
    single { get<Retrofit>().create(ArtistApi::class.java) }
    single { get<Retrofit>().create(AuthApi::class.java) }
    single { get<Retrofit>().create(CategoryApi::class.java) }
    single { get<Retrofit>().create(ContentApi::class.java) }
    single { get<Retrofit>().create(HomeApi::class.java) }
    single { get<Retrofit>().create(LoginApi::class.java) }
    single { get<Retrofit>().create(PlaylistApi::class.java) }
    single { get<Retrofit>().create(ProfileApi::class.java) }
    single { get<Retrofit>().create(SearchApi::class.java) }
    single {
        // SvgDecoder lets Coil decode SVG images as well as the usual bitmap formats.
        ImageLoader.Builder(androidContext())
            .okHttpClient(get<OkHttpClient>())
            .components { add(SvgDecoder.Factory()) }
            .build()
    }
    // This data source factory is built on its own and is not given the OkHttpClient above, so its
    // requests do not pass through that client's interceptor.
    single<DataSource.Factory> { DefaultHttpDataSource.Factory() }
}
