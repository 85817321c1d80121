/*
 * Shows the mobile main screen: a navigation host filling the space above a bottom bar of menu
 * icons taken from the view model's state. It collects the view model's UI state, and on a success
 * state copies the inner MainUiState into local state used to avoid navigating to the screen
 * already shown. A destination listener on the navigation controller records the current route,
 * and on the content screen route the bar's height and offset animate so it collapses and slides
 * away. The menu is requested from the view model once, on first composition.
 */
package com.torlatro.android

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import androidx.navigation.compose.rememberNavController
import com.torlatro.android.app.navigation.core.TorlatroNavigation
import com.torlatro.android.app.navigation.core.TorlatroScreens
import com.torlatro.android.base.BaseUiState
import com.torlatro.android.ui.tv.components.TorlatroNavBarMenuItem
import com.torlatro.android.ui.tv.components.TorlatroNavBarMenuItemType
import org.koin.androidx.compose.koinViewModel

@Composable
fun MobileMainScreenView(
    model: MainViewModel = koinViewModel()
) {
    // Starts empty until the listener reports a destination, and an empty route does not match the
    // content route, so the bar is shown at full height.
    var currentRoute by remember { mutableStateOf("") }
    val controller = rememberNavController()
    val baseUiState = model.uiState.collectAsState()

    // Holds the last success state; loading or error states leave the previous value in place.
    var currentState by remember { mutableStateOf(MainUiState()) }

    // 0.dp normally and 100.dp on the content screen route, animated over 300 ms, so the bar moves
    // downward as it collapses.
    val animatedOffsetY: Dp by animateDpAsState(
        targetValue = if (currentRoute.contentEquals(TorlatroScreens.TorlatroContentScreenRoute.screenRoute)) 100.dp else 0.dp,
        animationSpec = tween(durationMillis = 300)
    )

    // Goes from 72.dp to 0.dp over the same 300 ms as the offset, so the navigation host above,
    // which takes the remaining weight, grows into the freed space.
    val animatedHeight: Dp by animateDpAsState(
        targetValue = if (currentRoute.contentEquals(TorlatroScreens.TorlatroContentScreenRoute.screenRoute)) 0.dp else 72.dp,
        animationSpec = tween(durationMillis = 300)
    )

    val selected by remember { mutableIntStateOf(0) }

    // Runs on every recomposition, so currentState follows each new success state the view model
    // emits.
    when(baseUiState.value) {
        is BaseUiState.SuccessUiState -> {
            // The value is read through a State object, so the success type is cast explicitly to
            // reach its MainUiState.
            val stateUI = (baseUiState.value as BaseUiState.SuccessUiState<MainUiState>)
            currentState = stateUI.state
        }

        else -> {}
    }

    // Remembered so the same listener instance is both added and removed; a null destination route
    // is stored as an empty string.
    val controllerListener = remember {
        NavController.OnDestinationChangedListener{ _, destination, _ ->
            currentRoute = destination.route ?: ""
        }
    }

    // The listener is the remembered instance, added once per controller and removed when the
    // screen leaves composition. It updates currentRoute, which drives both bar animations.
    DisposableEffect(controller) {
        controller.addOnDestinationChangedListener(controllerListener)
        onDispose { controller.removeOnDestinationChangedListener(controllerListener) }
    }

    // Keyed on Unit, so initMenu runs once when the screen enters composition and not on
    // recompositions.
    LaunchedEffect(Unit) {
        model.initMenu()
    }

    Scaffold() {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black)
                .navigationBarsPadding()
        ) {
            // Weight 1f gives the host all height left after the bottom bar; both callbacks do
            // nothing on mobile.
            TorlatroNavigation(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f),
                navHostController = controller,
                mainViewModel = model,
                isMobile = true,
                onMenuFocused = {

                },
                onUserLoggedIn = {

                }
            )

            // Placed below the host in the Column, so its animated height directly changes the
            // host's size.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(animatedHeight)
                    .offset(y = animatedOffsetY)
                    .background(Color.Black)
            ) {
                val uiState: BaseUiState<MainUiState> = baseUiState.value
                // Null when the state is not a success, in which case no icons are drawn and the
                // bar stays empty.
                val menuItems: List<TorlatroNavBarMenuItem>? = (uiState as? BaseUiState.SuccessUiState<MainUiState>)?.state?.menuItems
                menuItems?.forEachIndexed { index, item ->
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxHeight()
                    ) {
                        // Each icon sits in a box of equal weight, so three items split the width
                        // into thirds; it is tinted blue when isSelected and white otherwise.
                        Image(
                            painter = painterResource(id = item.icon),
                            contentDescription = null,
                            modifier = Modifier
                                .clickable(
                                    onClick = {
                                        model.onMenuItemClicked(item)
                                        when(item.type) {
                                            // The view model is told about the click first;
                                            // navigation happens only when the view model's
                                            // current route differs, so tapping HOME while on the
                                            // home route only calls onMenuItemClicked.
                                            TorlatroNavBarMenuItemType.HOME -> {
                                                if(currentState.currentScreenRoute != TorlatroScreens.TorlatroHomeScreenRoute.screenRoute)
                                                    controller.navigate(TorlatroScreens.TorlatroHomeScreenRoute.screenRoute)
                                            }
                                            // Same guard as HOME, using the search route.
                                            TorlatroNavBarMenuItemType.SEARCH -> {
                                                if(currentState.currentScreenRoute != TorlatroScreens.TorlatroSearchScreenRoute.screenRoute)
                                                    controller.navigate(TorlatroScreens.TorlatroSearchScreenRoute.screenRoute)
                                            }
                                            // Same guard as HOME, using the profile route.
                                            TorlatroNavBarMenuItemType.PROFILE -> {
                                                if(currentState.currentScreenRoute != TorlatroScreens.TorlatroProfileScreenRoute.screenRoute)
                                                    controller.navigate(TorlatroScreens.TorlatroProfileScreenRoute.screenRoute)
                                            }
                                        }
                                    }
                                )
                                .padding(bottom = 16.dp)
                                .align(Alignment.Center)
                                .size(24.dp),
                            colorFilter = ColorFilter.tint(if(item.isSelected) Color(0xFF29B7EB) else Color.White)
                        )
                    }
                }
            }
        }
    }
}
