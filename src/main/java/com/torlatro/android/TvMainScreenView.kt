/*
 * Builds the TV main screen, a black full-screen box that holds the navigation host and, while
 * visible, a side menu drawn at its top start. A NavController listener records each destination's
 * route and decides whether the menu shows: the profile route asks the repository's login check,
 * and every other route uses getOptions. Menu items come from the model's success state. Picking
 * an item reports the click to the model and then navigates, unless the model's current route
 * already matches. A back key press on home with the menu shown exits the app, and RestoreFocus
 * events send focus back to the menu.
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
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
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
import com.torlatro.android.network.repository.ProfileRepository
import com.torlatro.android.ui.tv.components.TorlatroNavBarMenu
import com.torlatro.android.ui.tv.components.TorlatroNavBarMenuItemType
import org.koin.compose.getKoin
import org.koin.compose.viewmodel.koinViewModel

@Composable
fun TvMainScreenView(
    model: MainViewModel = koinViewModel(),
    repository: ProfileRepository = getKoin().get(),
    onExitApp: () -> Unit,
) {
    val navMenuFocusRequester = remember { FocusRequester() }
    // Set only by the destination listener and the login callback, and kept apart from
    // uiState.currentScreenRoute, which the key and menu checks read from the model. A destination
    // with no route is stored as an empty string.
    var currentScreenRoute by remember {
        mutableStateOf("")
    }
    var isMenuVisible by remember {
        mutableStateOf(true)
    }
    val navController = rememberNavController()
    val baseUiState by model.uiState.collectAsState()
    // Keeps the last success payload, starting from a default MainUiState. The back-key and menu
    // checks therefore still have a route while the model's state is in a non-success case.
    var uiState by remember {
        mutableStateOf<MainUiState>(MainUiState())
    }
    model.events.collectAsEffect() {
        when (it) {
            MainUiEvents.RestoreFocus -> navMenuFocusRequester.safeRequestFocus()
        }
    }

    // remember keeps one listener instance across recompositions, so onDispose removes the same
    // object that was added. The route match ignores case.
    val controllerListener = remember {
        NavController.OnDestinationChangedListener { controller, destination, arguments ->

            currentScreenRoute = destination.route ?: ""
            if(currentScreenRoute.contentEquals(TorlatroScreens.TorlatroProfileScreenRoute.screenRoute, true)){
                isMenuVisible = repository.checkUserLoginCollect()
            } else {
                isMenuVisible = getOptions(currentScreenRoute).isMenuVisible
            }
        }
    }
    // Added once per controller and removed when the screen leaves composition.
    DisposableEffect(navController) {
        navController.addOnDestinationChangedListener(controllerListener)
        onDispose { navController.removeOnDestinationChangedListener(controllerListener) }
    }


    // Runs on every composition where the model state is a success and copies that payload into
    // the local state.
    if (baseUiState is BaseUiState.SuccessUiState) {
        uiState = (baseUiState as BaseUiState.SuccessUiState<MainUiState>).state
    }

    // The Unit key runs initMenu once each time the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        model.initMenu()
    }

    Scaffold { _ ->
        Box(
            modifier = Modifier
                .onPreviewKeyEvent { keyEvent ->
                    when {
                        // Preview events reach this parent before the focused child. Returning
                        // true on KeyDown consumes Back, so nothing below sees it. Key-up and
                        // every other key return false and pass through.
                        keyEvent.type == KeyEventType.KeyDown && keyEvent.key == Key.Back && (isMenuVisible && uiState.currentScreenRoute == TorlatroScreens.TorlatroHomeScreenRoute.screenRoute) -> {
                            onExitApp.invoke()
                            true
                        }

                        else -> false
                    }
                }
                .fillMaxSize()
                .background(Color.Black),
            contentAlignment = Alignment.TopStart
        ) {
            // The start padding is 100dp while the menu is shown and 0dp otherwise, so content is
            // not laid under the menu.
            TorlatroNavigation(
                modifier = Modifier
                    .padding(start = if (isMenuVisible) 100.dp else 0.dp)
                    .align(alignment = Alignment.CenterEnd),
                navHostController = navController,
                mainViewModel = model,
                onMenuFocused = {
                    try {
                        // requestFocus can throw when the requester is not attached, for example
                        // while the menu is hidden and not composed. Such an exception is printed
                        // and then ignored.
                        navMenuFocusRequester.requestFocus()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                },
                onUserLoggedIn = {
                    // Show the menu again while the profile screen is current
                    if (currentScreenRoute.contentEquals(
                            TorlatroScreens.TorlatroProfileScreenRoute.screenRoute,
                            ignoreCase = true
                        )
                    ) {
                        // Only the profile route changes here. Other routes keep whatever the
                        // listener last decided.
                        isMenuVisible = true
                    }
                },
            )
            if (isMenuVisible) {

                // Reads baseUiState directly instead of uiState, so the item list is empty
                // whenever the model is not in a success state.
                val menuItems =
                    (baseUiState as? BaseUiState.SuccessUiState<MainUiState>)?.state?.menuItems
                        ?: emptyList()
                TorlatroNavBarMenu(
                    modifier = Modifier.align(Alignment.TopStart),
                    items = menuItems,
                    parentFocusRequester = navMenuFocusRequester,
                    onItemSelected = { item ->
                        model.onMenuItemClicked(item)
                        when (item.type) {
                            TorlatroNavBarMenuItemType.HOME -> {
                                // Comparing against the model's route keeps a second copy of the
                                // screen already shown from being pushed onto the back stack.
                                // SEARCH and PROFILE below use the same check.
                                if (uiState.currentScreenRoute != TorlatroScreens.TorlatroHomeScreenRoute.screenRoute) {
                                    navController.navigate(TorlatroScreens.TorlatroHomeScreenRoute.screenRoute)
                                }
                            }

                            TorlatroNavBarMenuItemType.SEARCH -> {
                                if (uiState.currentScreenRoute != TorlatroScreens.TorlatroSearchScreenRoute.screenRoute) {
                                    navController.navigate(TorlatroScreens.TorlatroSearchScreenRoute.screenRoute)
                                }
                            }

                            TorlatroNavBarMenuItemType.PROFILE -> {
                                if (uiState.currentScreenRoute != TorlatroScreens.TorlatroProfileScreenRoute.screenRoute) {
                                    navController.navigate(TorlatroScreens.TorlatroProfileScreenRoute.screenRoute)
                                }
                            }
                        }
                    }
                )
            }
        }
    }
}
