/*
 * Builds the app's navigation graph by mapping each route in TorlatroScreens to a screen
 * composable inside a Compose NavHost driven by the given NavHostController. Every destination
 * first reports its route through MainViewModel.onScreenRouteChanged. It then renders either a
 * mobile or a TV variant, chosen by isMobile. Screens that need input read it with
 * navHostController.getArgs and a string key, so whatever navigates to a route must store its
 * value under that same key. TV variants receive onMenuFocused, except the player screen, and only
 * the profile screens receive onUserLoggedIn.
 */
package com.torlatro.android.app.navigation.core

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import com.torlatro.android.MainViewModel
import com.torlatro.android.app.navigation.model.NavArgProfile
import com.torlatro.android.screens.tv.artist.TorlatroArtistScreen
import com.torlatro.android.screens.tv.artist.MobileTorlatroArtistScreen
import com.torlatro.android.screens.tv.category.TorlatroCategoryScreen
import com.torlatro.android.screens.tv.category.MobileTorlatroCategoryScreen
import com.torlatro.android.screens.tv.home.TorlatroHomeScreen
import com.torlatro.android.screens.tv.home.MobileTorlatroHomeScreen
import com.torlatro.android.screens.tv.player.TorlatroPlayerScreen
import com.torlatro.android.screens.tv.player.MobileTorlatroPlayerScreen
import com.torlatro.android.screens.tv.playlist.TorlatroPlayListScreen
import com.torlatro.android.screens.tv.playlist.MobileTorlatroPlayListScreen
import com.torlatro.android.screens.tv.profile.MobileProfileScreen
import com.torlatro.android.screens.tv.profile.ProfileScreen
import com.torlatro.android.screens.tv.search.MobileSearchScreen
import com.torlatro.android.screens.tv.search.SearchScreen

/**
 * isMobile defaults to false, so a caller that omits it gets the TV layouts, which take menu-focus
 * callbacks. The modifier is applied to the NavHost as a whole, not to the individual screens.
 */
@Composable
fun TorlatroNavigation(
    modifier: Modifier,
    navHostController: NavHostController,
    mainViewModel: MainViewModel,
    isMobile:Boolean = false,
    onMenuFocused: () -> Unit,
    onUserLoggedIn: () -> Unit
) {
    // Home is the start destination, so it is the screen composed when the graph first appears,
    // before any navigation call.
    val startDestinationRoute = TorlatroScreens.TorlatroHomeScreenRoute.screenRoute
    NavHost(
        navController = navHostController,
        startDestination = startDestinationRoute,
        modifier = modifier
    ) {
        composable(route = TorlatroScreens.TorlatroProfileScreenRoute.screenRoute) {
            // Because this call sits directly in the destination's composable body, it runs on
            // every recomposition of this destination, not only once per navigation. The view
            // model can therefore receive the same route several times in a row.
            mainViewModel.onScreenRouteChanged(TorlatroScreens.TorlatroProfileScreenRoute.screenRoute)
            // When getArgs returns null for "LOGIN_NAV_UP", both variants fall back to
            // loginNavUp = false, so the profile screen always gets non-null args.
            if (isMobile) MobileProfileScreen(
                loginNavUp = navHostController.getArgs("LOGIN_NAV_UP")
                    ?: NavArgProfile(loginNavUp = false),
                navController = navHostController,
                onUserLoggedIn = onUserLoggedIn
            )
            else ProfileScreen(
                loginNavUp = navHostController.getArgs("LOGIN_NAV_UP")
                    ?: NavArgProfile(loginNavUp = false),
                navController = navHostController,
                onMenuFocus = onMenuFocused,
                onUserLoggedIn = onUserLoggedIn
            )
        }
        composable(route = TorlatroScreens.TorlatroSearchScreenRoute.screenRoute) {
            mainViewModel.onScreenRouteChanged(TorlatroScreens.TorlatroSearchScreenRoute.screenRoute)
            // The mobile search screen gets no onMenuFocus callback, so only the TV variant can
            // tell the host that focus moved to the menu.
            if(isMobile) MobileSearchScreen(navController = navHostController)
            else SearchScreen(navController = navHostController, onMenuFocus = onMenuFocused)
        }
        composable(route = TorlatroScreens.TorlatroHomeScreenRoute.screenRoute) {
            mainViewModel.onScreenRouteChanged(TorlatroScreens.TorlatroHomeScreenRoute.screenRoute)
            if(isMobile) MobileTorlatroHomeScreen(navController = navHostController)
            else TorlatroHomeScreen(
                navController = navHostController,
                onMenuFocus = onMenuFocused
            )
        }
        composable(route = TorlatroScreens.TorlatroArtistScreenRoute.screenRoute) {
            mainViewModel.onScreenRouteChanged(TorlatroScreens.TorlatroArtistScreenRoute.screenRoute)
            // Both variants read the "ARTIST_ID" key. Unlike the profile route, there is no
            // default here, so whatever getArgs returns is passed to the screen unchanged.
            if(isMobile) MobileTorlatroArtistScreen(
                id = navHostController.getArgs("ARTIST_ID"),
                navController = navHostController
            )
            else TorlatroArtistScreen(
                id = navHostController.getArgs("ARTIST_ID"),
                navController = navHostController,
                onMenuFocus = onMenuFocused
            )
        }
        composable(route = TorlatroScreens.TorlatroPlayListScreenRoute.screenRoute) {
            mainViewModel.onScreenRouteChanged(TorlatroScreens.TorlatroPlayListScreenRoute.screenRoute)
            // The key "PLAYLIST_ID" must match the key used by the code that navigates here; a
            // different key would leave this screen reading whatever getArgs returns for a key
            // that was never set.
            if(isMobile) MobileTorlatroPlayListScreen(
                id = navHostController.getArgs("PLAYLIST_ID"),
                navController = navHostController
            )
            else TorlatroPlayListScreen(
                id = navHostController.getArgs("PLAYLIST_ID"),
                navController = navHostController,
                onMenuFocus = onMenuFocused
            )
        }
        composable(route = TorlatroScreens.TorlatroCategoryScreenRoute.screenRoute) {
            mainViewModel.onScreenRouteChanged(TorlatroScreens.TorlatroCategoryScreenRoute.screenRoute)
            // Category screens take the controller under the parameter name navHostController,
            // while profile, search, home, artist and playlist screens use navController.
            if(isMobile) MobileTorlatroCategoryScreen(
                id = navHostController.getArgs("CATEGORY_ID"),
                navHostController = navHostController
            )
            else TorlatroCategoryScreen(
                id = navHostController.getArgs("CATEGORY_ID"),
                navHostController = navHostController,
                onMenuFocus = onMenuFocused
            )
        }
        composable(route = TorlatroScreens.TorlatroContentScreenRoute.screenRoute) {
            mainViewModel.onScreenRouteChanged(TorlatroScreens.TorlatroContentScreenRoute.screenRoute)
            // The content route shows the player screens. Both variants get the same two
            // arguments, and this is the one route where the TV variant is not given
            // onMenuFocused.
            if(isMobile) MobileTorlatroPlayerScreen(
                content = navHostController.getArgs("PLAYER_CONTENT_ID"),
                navHostController = navHostController
            )
            else TorlatroPlayerScreen(
                content = navHostController.getArgs("PLAYER_CONTENT_ID"),
                navHostController = navHostController
            )
        }
    }
}
