/*
 * Mobile home screen: it mirrors the view model's UI state into local Compose state and shows
 * either a spinner or a black lazy column whose rows are drawn by the runtime type of each home
 * item. On first entry into composition it binds to and starts the playback service, asks for
 * notification permission where needed, sends a menu update and an analytics event, loads data
 * only when nothing is held yet, and consumes a pending deeplink. Every click handler logs an
 * analytics event, then writes its arguments with putArgs before calling navigate, because the
 * target screens read those arguments back from the NavController.
 */
package com.torlatro.android.screens.tv.home

import android.Manifest
import android.content.ComponentName
import android.content.Context.BIND_AUTO_CREATE
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.os.Build
import android.os.IBinder
import androidx.activity.compose.BackHandler
import androidx.activity.compose.LocalActivity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavController
import com.torlatro.android.R
import com.torlatro.android.analytic.AppMetricaAnalytic
import com.torlatro.android.app.navigation.core.TorlatroScreens
import com.torlatro.android.app.navigation.core.putArgs
import com.torlatro.android.app.navigation.model.NavArgArtistId
import com.torlatro.android.app.navigation.model.NavArgContent
import com.torlatro.android.app.navigation.model.NavArgPlaylistId
import com.torlatro.android.base.BaseUiState
import com.torlatro.android.base.event.EventBus
import com.torlatro.android.base.event.EventUpdateMenu
import com.torlatro.android.ext.decideWhereToGo
import com.torlatro.android.helper.DeeplinkHelper
import com.torlatro.android.network.models.FetchCategoryPlaylists200Response
import com.torlatro.android.network.models.HomeItem
import com.torlatro.android.screens.tv.player.MediaPlaybackService
import com.torlatro.android.ui.data.TorlatroArtistCardCarouselData
import com.torlatro.android.ui.mobile.components.MobileTorlatroCarouselComponent
import com.torlatro.android.ui.tv.components.TorlatroBannerImagePager
import com.torlatro.android.ui.tv.components.TorlatroBannerImagePagerData
import org.koin.androidx.compose.koinViewModel

@Composable
fun MobileTorlatroHomeScreen(
    modifier: Modifier = Modifier,
    model: TorlatroHomeViewModel = koinViewModel(),
    navController: NavController,
) {
    val activity = LocalActivity.current
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    val baseUiState by model.uiState.collectAsStateWithLifecycle()

    // Local copy of the last successful state, so error or other states keep showing the previous
    // rows instead of clearing them.
    var torlatroUiState by remember { mutableStateOf(TorlatroHomeUiState()) }
    var isLoading by remember { mutableStateOf(false) }
    // Reassigned by the banner row below; this initial zero-page state is only a placeholder until
    // a banner item is composed.
    var pagerState = rememberPagerState { 0 }

    // A plain local rather than Compose state, so the assignment in onServiceConnected does not
    // trigger recomposition.
    var mediaPlaybackService: MediaPlaybackService? = remember { null }

    // A new object is built on every recomposition, but the Unit-keyed effects below capture only
    // the first composition's instance, so the same connection object is both bound and unbound.
    val connection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            // Assumes the service hands back its LocalBinder; any other IBinder would throw
            // ClassCastException here.
            val binder = service as MediaPlaybackService.LocalBinder
            mediaPlaybackService = binder.getService()

            // A non-empty first value of the paired content opens the content screen as soon as
            // the service binds, passing that id together with its channel id taken from the
            // second value; an empty id leaves the user on the home screen.
            mediaPlaybackService?.getPairedCurrentlyPlayingContent()?.let { result ->
                if (result.first.isNotEmpty()) {
                    navController.run {
                        // The second value of the pair is passed as the channel id of the
                        // navigation argument.
                        putArgs("PLAYER_CONTENT_ID", NavArgContent(result.first, channelId = result.second))
                        navigate(TorlatroScreens.TorlatroContentScreenRoute.screenRoute)
                    }
                }
            }
        }

        // Disconnection is ignored, so mediaPlaybackService keeps its last reference.
        override fun onServiceDisconnected(name: ComponentName) {}
    }

    // Below API 33 (TIRAMISU) there is no runtime notification permission, so the flag starts true
    // there and the request in the launched effect is skipped.
    var hasNotificationPermission by remember {
        mutableStateOf(
            Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.POST_NOTIFICATIONS,
            ) == PackageManager.PERMISSION_GRANTED,
        )
    }
    // The result only updates the flag; a denial is not retried during this composition.
    val launcher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestPermission(),
    ) { isGranted -> hasNotificationPermission = isGranted }

    // Back closes the whole activity rather than popping the navigation back stack, since home is
    // treated as the root.
    BackHandler {
        activity?.finish()
    }

    // The connection bound below is unbound when home leaves composition; the started service
    // keeps running.
    DisposableEffect(Unit) {
        onDispose { context.unbindService(connection) }
    }

    // Runs once per entry into composition, and again if home is left and re-entered.
    LaunchedEffect(Unit) {
        val serviceIntent = Intent(context, MediaPlaybackService::class.java)
        // BIND_AUTO_CREATE creates the service if needed; the following startService puts it in
        // the started state, so it outlives the unbind in onDispose.
        context.bindService(serviceIntent, connection, BIND_AUTO_CREATE)
        context.startService(serviceIntent)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !hasNotificationPermission) {
            launcher.launch(Manifest.permission.POST_NOTIFICATIONS)
        }

        EventBus.send(EventUpdateMenu(0))
        AppMetricaAnalytic.logEvent("Home Screen")

        // When the view model already holds a success state, the when block below has filled
        // torlatroUiState during the first composition, which runs before this effect, so initData
        // is skipped and the cached rows are reused.
        if (torlatroUiState.homeUiItems.isEmpty()) {
            model.initData()
        }

        if (DeeplinkHelper.isDeeplinkUrl()) {
            val deeplinkUrl = DeeplinkHelper.getDeeplinkUrl()
            // The stored URL is cleared before navigating, so returning to home does not follow
            // the same deeplink a second time.
            DeeplinkHelper.clearDeeplinkUrl()
            model.onDeeplinkClicked()
            navController.decideWhereToGo(deeplinkUrl)
        }
    }

    // Runs during composition and writes state: success copies the payload and hides the spinner,
    // loading shows it, and any other state leaves both values untouched.
    when (baseUiState) {
        is BaseUiState.SuccessUiState -> {
            isLoading = false
            // The generic cast is unchecked; it relies on the view model emitting
            // TorlatroHomeUiState inside SuccessUiState.
            torlatroUiState = (baseUiState as BaseUiState.SuccessUiState<TorlatroHomeUiState>).state
        }

        is BaseUiState.LoadingUiState -> isLoading = true
        else -> {}
    }

    if (isLoading) {
        Box(modifier = modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
            CircularProgressIndicator(
                modifier = Modifier
                    .align(Alignment.Center)
                    .size(48.dp),
                color = Color.White,
            )
        }
    } else {
        LazyColumn(
            modifier = modifier
                .fillMaxSize()
                .background(Color.Black),
        ) {
            // Rows are addressed by position only, and that position is what the content and
            // carousel analytics events report as "id".
            items(
                count = torlatroUiState.homeUiItems.size,
                itemContent = { index ->
                    val homeUiItem = torlatroUiState.homeUiItems[index]
                    when (homeUiItem) {
                        is HomeItem -> {
                            // A HomeItem with a null name gets an empty title, and null contents
                            // become an empty carousel.
                            MobileTorlatroCarouselComponent(
                                modifier = Modifier.padding(bottom = 64.dp),
                                title = homeUiItem.name
                                    ?: "",
                                items = homeUiItem.contents.orEmpty(),
                                onItemClicked = {
                                    AppMetricaAnalytic.logEvent(
                                        eventName = "On Home Video Click",
                                        properties = mapOf(
                                            "id" to index.toString(),
                                            "name" to (it.appUrl ?: ""),
                                        ),
                                    )
                                    navController.run {
                                        // A null appUrl falls back to the card's id, so the
                                        // content id argument is written on every click.
                                        (it.appUrl ?: it.id).let { contentId ->
                                            navController.putArgs("PLAYER_CONTENT_ID", NavArgContent(contentId))
                                        }
                                        // Runs whether the id came from appUrl or from id, after
                                        // the argument has been stored.
                                        navController.navigate(TorlatroScreens.TorlatroContentScreenRoute.screenRoute)
                                    }
                                },
                                onShowMoreClicked = {
                                    AppMetricaAnalytic.logEvent(
                                        eventName = "On Show More Carousel",
                                        properties = mapOf(
                                            "id" to index.toString(),
                                            "name" to (homeUiItem.url ?: ""),
                                        ),
                                    )
                                    navController.decideWhereToGo(homeUiItem.url)
                                },
                            )
                        }

                        is FetchCategoryPlaylists200Response -> {
                            // The title comes from a string resource, not from the response, and
                            // null content becomes an empty list.
                            MobileTorlatroCarouselComponent(
                                modifier = Modifier.padding(bottom = 64.dp),
                                title = stringResource(R.string.popular_playlists_label),
                                items = homeUiItem.content.orEmpty(),
                                onItemClicked = {
                                    AppMetricaAnalytic.logEvent(
                                        eventName = "On Home Playlist Click",
                                        properties = mapOf(
                                            "id" to (it.id?.toString() ?: ""),
                                            "name" to (it.name ?: ""),
                                        ),
                                    )
                                    navController.run {
                                        // A playlist card without a playlistId is still logged but
                                        // navigates nowhere.
                                        it.playlistId?.let { playlistId ->
                                            navController.putArgs("PLAYLIST_ID", NavArgPlaylistId(playlistId))
                                            navController.navigate(TorlatroScreens.TorlatroPlayListScreenRoute.screenRoute)
                                        }
                                    }
                                },
                            )
                        }

                        is TorlatroBannerImagePagerData -> {
                            // The pager state is remembered at this row's position inside the lazy
                            // item, and its page count follows the banner list size. It is also
                            // copied into the outer var so the click lambda reads the live
                            // currentPage.
                            pagerState = rememberPagerState { homeUiItem.items.size }
                            // The click resolves its target from currentPage at click time. For
                            // example, with three banners and the user on page 2, the event logs
                            // "2" and the screen navigates to items[2].targetUrl.
                            TorlatroBannerImagePager(
                                modifier = Modifier.padding(bottom = 48.dp),
                                items = homeUiItem.items,
                                pagerState = pagerState,
                                onItemClick = {
                                    AppMetricaAnalytic.logEvent(
                                        eventName = "On Banner Image Click",
                                        properties = mapOf(
                                            "id" to pagerState.currentPage.toString(),
                                            "name" to (homeUiItem.items[pagerState.currentPage].targetUrl ?: ""),
                                        ),
                                    )
                                    navController.decideWhereToGo(homeUiItem.items[pagerState.currentPage].targetUrl)
                                },
                            )
                        }

                        is TorlatroArtistCardCarouselData -> {
                            // Unlike the other carousels, this one has no show-more handler, and
                            // its items list is passed without a null fallback.
                            MobileTorlatroCarouselComponent(
                                modifier = Modifier.padding(bottom = 64.dp),
                                title = stringResource(R.string.best_artists_label),
                                items = homeUiItem.items,
                                onItemClicked = {
                                    AppMetricaAnalytic.logEvent(
                                        eventName = "On Home Artist Click",
                                        properties = mapOf(
                                            "id" to (it.artistId ?: ""),
                                            "name" to it.name,
                                        ),
                                    )
                                    navController.run {
                                        // A null artistId is passed as an empty string, so the
                                        // artist screen is opened even without an id.
                                        navController.putArgs("ARTIST_ID", NavArgArtistId(it.artistId ?: ""))
                                        navController.navigate(TorlatroScreens.TorlatroArtistScreenRoute.screenRoute)
                                    }
                                },
                            )
                        }
                    }
                },
            )
        }
    }
}
