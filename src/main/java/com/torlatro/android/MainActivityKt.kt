/*
 * Builds the main screen: a full-screen black box that hosts the navigation graph, with an
 * optional side menu drawn over its left edge. A destination listener keeps the current route and
 * the menu's visibility in Compose state, and the navigation content's 100dp start padding follows
 * that visibility. Menu items come from the view model's success state after initMenu runs. A menu
 * click notifies the view model and navigates unless that route is already showing. A shared
 * FocusRequester moves focus back to the menu on back presses from nested screens and on
 * RestoreFocus events.
 */
package com.torlatro.android

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import androidx.navigation.compose.rememberNavController
import com.torlatro.android.app.navigation.core.TorlatroNavigation
import com.torlatro.android.app.navigation.core.TorlatroScreens
import com.torlatro.android.app.navigation.core.getOptions
import com.torlatro.android.base.BaseUiState
import com.torlatro.android.ext.collectAsEffect
import com.torlatro.android.ext.safeRequestFocus
import com.torlatro.android.helper.SharedPrefHelper
import com.torlatro.android.network.repository.ProfileRepository
import com.torlatro.android.ui.components.TorlatroNavBarMenu
import com.torlatro.android.ui.components.TorlatroNavBarMenuItemType
import org.koin.androidx.compose.koinViewModel
import org.koin.compose.koinInject

@Composable
fun MainScreenView(
    model: MainViewModel = koinViewModel(),
    repository: ProfileRepository = koinInject(),
    helper: SharedPrefHelper = koinInject(),
    onExitApp: () -> Unit
) {
    val coroutineScope = rememberCoroutineScope()

    val focusRequester = remember { FocusRequester() }

    // Only the destination listener sets this. The back-key and menu-click checks use
    // mainUiState.currentScreenRoute from the view model instead.
    var currentScreenRoute by remember { mutableStateOf("") }
    var isMenuVisible by remember {
        mutableStateOf(true)
    }
    val navController = rememberNavController()

    val uiState by model.uiState.collectAsState()
    // Holds the last success state. When uiState is loading or an error, the screen keeps using
    // the previous values instead of resetting them.
    var mainUiState by remember { mutableStateOf(MainUiState()) }

    // This is the same requester passed to TorlatroNavBarMenu, so RestoreFocus brings focus back
    // to the menu.
    model.events.collectAsEffect { event ->
        when (event) {
            MainUiEvents.RestoreFocus -> focusRequester.safeRequestFocus()
        }
    }

    // On the profile screen the menu is shown only for logged-in users
    val controllerListener = remember {
        NavController.OnDestinationChangedListener { navCont, destination, args ->
            currentScreenRoute = destination.route ?: ""
            // The comparison ignores case. A destination with a null route becomes an empty
            // string, and that empty string is what gets passed to getOptions.
            if (currentScreenRoute.contentEquals(TorlatroScreens.TorlatroProfileScreenRoute.screenRoute, true)) {
                isMenuVisible = repository.checkUserLoginCollect()
            } else {
                isMenuVisible = getOptions(currentScreenRoute).isMenuVisible
            }
        }
    }
    // Added once per controller and removed when this screen leaves composition.
    DisposableEffect(navController) {
        navController.addOnDestinationChangedListener(controllerListener)
        onDispose { navController.removeOnDestinationChangedListener(controllerListener) }
    }

    // This assignment runs during composition on each success emission. It uses an unchecked
    // generic cast.
    if (uiState is BaseUiState.SuccessUiState) {
        mainUiState = (uiState as BaseUiState.SuccessUiState<MainUiState>).state
    }

    // Keyed on Unit, so initMenu runs once each time the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        model.initMenu()
    }

    Scaffold { paddingValues ->
        // Back on the home screen with the menu visible exits the app
        val onKeyEvent = remember<(KeyEvent) -> Boolean>(onExitApp) {
            { event ->


                if (event.type == KeyEventType.KeyDown && event.key == Key.Back) {
                    // Returning true consumes Back, so navigation never sees it. Returning false
                    // lets the focused screen handle Back normally.
                    if (isMenuVisible && mainUiState.currentScreenRoute == TorlatroScreens.TorlatroHomeScreenRoute.screenRoute) {
                        onExitApp()
                        true
                    } else
                        false
                } else {
                    false
                }
            }
        }


        // Preview handlers get key events before focused children do, so Back can be intercepted
        // here first.
        Box(
            modifier = Modifier
                .onPreviewKeyEvent(onKeyEvent)
                .fillMaxSize()
                .background(Color.Black),
            contentAlignment = Alignment.TopStart
        ) {
            // requestFocus throws when the requester is not attached, for example while the menu
            // is hidden. The exception is printed and the back press goes on.
            val requestNavFocus = remember {
                {
                    try {
                        focusRequester.requestFocus()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }

            // Reads the listener's route at the moment of the call. On the profile route, this
            // forces the menu visible even if the login check hid it.
            val onRouteChange = remember {
                {
                    if (currentScreenRoute.contentEquals(TorlatroScreens.TorlatroProfileScreenRoute.screenRoute, true)) {
                        isMenuVisible = true
                    }
                }
            }

            TorlatroNavigation(
                modifier = Modifier
                    .padding(start = if (isMenuVisible) 100.dp else 0.dp)
                    .align(Alignment.CenterEnd),
                navController = navController,
                helper = helper,
                model = model,
                onBackPress = requestNavFocus,
                onRouteChange = onRouteChange
            )

            // When the menu is hidden, it leaves composition and its FocusRequester is detached.
            // That is why requestNavFocus guards its call.
            if (isMenuVisible) {
                // menuList is read straight from uiState, so any non-success state shows an empty
                // menu. requestFocusNeeded uses the retained mainUiState instead.
                TorlatroNavBarMenu(
                    modifier = Modifier.align(Alignment.TopStart),
                    requestFocusNeeded = mainUiState.looseMenuFocus,
                    menuList = (uiState as? BaseUiState.SuccessUiState<MainUiState>)?.state?.menuItems
                        ?: emptyList(),
                    focusRequester = focusRequester,
                    onMenuClick = { torlatroNavBarMenuItem ->
                        model.onMenuItemClicked(torlatroNavBarMenuItem)
                        when (torlatroNavBarMenuItem.type) {
                            // Navigation happens only when the target differs from the current
                            // route. For example, clicking HOME while already on home pushes no
                            // duplicate onto the back stack.
                            TorlatroNavBarMenuItemType.HOME -> {
                                if (mainUiState.currentScreenRoute != TorlatroScreens.TorlatroHomeScreenRoute.screenRoute)
                                    navController.navigate(TorlatroScreens.TorlatroHomeScreenRoute.screenRoute)
                            }
                            // Same guard as HOME: clicking SEARCH while already on search does
                            // nothing.
                            TorlatroNavBarMenuItemType.SEARCH -> {
                                if (mainUiState.currentScreenRoute != TorlatroScreens.TorlatroSearchScreenRoute.screenRoute)
                                    navController.navigate(TorlatroScreens.TorlatroSearchScreenRoute.screenRoute)
                            }
                            // Same guard: the profile screen is navigated to only if it is not
                            // already current.
                            TorlatroNavBarMenuItemType.PROFILE -> {
                                if (mainUiState.currentScreenRoute != TorlatroScreens.TorlatroProfileScreenRoute.screenRoute)
                                    navController.navigate(TorlatroScreens.TorlatroProfileScreenRoute.screenRoute)
                            }
                        }
                    })
            }
        }
    }
}
