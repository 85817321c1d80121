/*
 * Shows a TV profile screen that asks the view model to check the login once, mirrors its state
 * flow into local state and picks a layout from the profile state. A preview key handler on the
 * root box sees remote keys before any child does. While loading it consumes every key and only
 * acts on Back. Otherwise it handles Back, counts Up and Down presses while logged in, and moves
 * focus toward the close button when logged out. On login it notifies the caller and may leave
 * right away, depending on the navigation argument.
 */
package com.torlatro.android.screens.tv.profile

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavController
import com.torlatro.android.R
import com.torlatro.android.app.navigation.model.NavArgProfile
import com.torlatro.android.base.BaseUiState
import com.torlatro.android.base.event.EventBus
import com.torlatro.android.base.event.EventUpdateMenu
import com.torlatro.android.ext.pxToDp
import com.torlatro.android.screens.tv.profile.content.LoginContent
import com.torlatro.android.screens.tv.profile.content.ProfileContent
import kotlinx.coroutines.launch
import org.koin.compose.viewmodel.koinViewModel

@Composable
fun ProfileScreen(
    model: ProfileViewModel = koinViewModel(),
    loginNavUp: NavArgProfile,
    navController: NavController,
    onMenuFocus: () -> Unit,
    onUserLoggedIn: () -> Unit
) {
    // Collection only runs while the lifecycle is at least STARTED, so no new states arrive while
    // the screen is in the background.
    val uiState = model.uiState.collectAsStateWithLifecycle()
    val closeRequester = remember {
        FocusRequester()
    }
    val coroutineScope = rememberCoroutineScope()
    val focusManager = LocalFocusManager.current
    // Only the close button's background reads this, and only the logged-out Up branch sets it.
    var isCloseFocused by remember {
        mutableStateOf(false)
    }
    // Keeps the last successful state, so a loading or other state leaves the previous layout on
    // screen instead of clearing it.
    var profileUiState by remember {
        mutableStateOf(ProfileUiState())
    }
    var isLoading by remember {
        mutableStateOf(false)
    }
    // While logged in, this is Down presses minus Up presses. It is used only to decide whether Up
    // is consumed at the top. After two Downs it is 2: the next two Ups pass through, and a third
    // is consumed.
    var verticalIndex by remember {
        mutableStateOf(0)
    }
    val focusRequester = remember {
        FocusRequester()
    }

    // Keyed on Unit, so the menu event and the login check happen once when the screen enters
    // composition, not on every recomposition.
    LaunchedEffect(Unit) {
        EventBus.send(EventUpdateMenu(2))
        model.checkUserLogin()
    }

    // These writes run during composition on each recomposition. Writing an equal value to a
    // mutableStateOf is ignored under its default equality policy, so this does not loop.
    when (uiState.value) {
        is BaseUiState.SuccessUiState -> {
            isLoading = false
            // The type argument is erased at runtime, so this cast only checks the class and
            // relies on the view model emitting ProfileUiState.
            profileUiState = (uiState.value as BaseUiState.SuccessUiState<ProfileUiState>).state
        }

        is BaseUiState.LoadingUiState -> {
            isLoading = true
        }

        else -> {}
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(if (profileUiState.isUserLoggedIn) Color.Black else Color.White)
            .onPreviewKeyEvent {
                // Returning true consumes the event, so children and default focus traversal never
                // see keys during loading. Both down and up events are swallowed, but only Back's
                // KeyDown acts.
                if (isLoading) {
                    if (it.type == KeyEventType.KeyDown) {
                        if (it.key == Key.Back) {
                            navController.navigateUp()
                        }
                    }
                    return@onPreviewKeyEvent true
                } else {
                    // Only KeyDown is handled; KeyUp and other types return false and pass
                    // through.
                    return@onPreviewKeyEvent if (it.type == KeyEventType.KeyDown) {
                        when (it.key) {
                            Key.Back -> {
                                // The Boolean from popBackStack becomes the handler's result, so
                                // Back is consumed only when something was actually popped.
                                navController.popBackStack()
                            }

                            Key.DirectionDown -> {
                                // Returning false lets normal focus traversal still move down. The
                                // counter has no upper limit, so it grows even when focus cannot
                                // move further.
                                verticalIndex++
                                false
                            }

                            Key.DirectionUp -> {
                                if (profileUiState.isUserLoggedIn) {
                                    if (verticalIndex > 0) {
                                        verticalIndex--
                                        return@onPreviewKeyEvent false
                                    } else {
                                        return@onPreviewKeyEvent true
                                    }
                                } else {
                                    // When logged out, Up is consumed and focus is moved by hand,
                                    // then the close button is drawn as highlighted.
                                    focusManager.moveFocus(FocusDirection.Up)
                                    isCloseFocused = true
                                    return@onPreviewKeyEvent true
                                }
                            }

                            else -> {
                                false
                            }
                        }
                    } else {
                        false
                    }

                }
            }

    ) {
        when (profileUiState.state) {
            ProfileState.NONE -> {
                // A focusable full-screen box gives the spinner state something that can hold
                // focus.
                Box(
                    modifier = Modifier
                        .focusRequester(focusRequester)
                        .focusable()
                        .fillMaxSize()
                ) {
                    CircularProgressIndicator(
                        modifier = Modifier
                            .align(Alignment.Center)
                            .size(48.dp),
                        color = Color.White
                    )
                }
            }

            ProfileState.LOGGED_IN -> {
                // Keyed on Unit, so the callback and the return run once each time the state
                // becomes LOGGED_IN, not on recomposition.
                LaunchedEffect(Unit) { onUserLoggedIn() }
                // When the argument asks to return after login, the return ends this composition
                // pass, so no profile content is drawn.
                if (loginNavUp.loginNavUp) {
                    LaunchedEffect(Unit) { navController.navigateUp() }
                    return
                } else {
                    // Because profileUiState keeps the last success, a reload while logged in
                    // shows this spinner instead of the content.
                    if (isLoading) {
                        Box(
                            modifier = Modifier
                                .fillMaxSize()
                        ) {
                            CircularProgressIndicator(
                                modifier = Modifier
                                    .align(Alignment.Center)
                                    .size(48.dp),
                                color = Color.White
                            )
                        }
                    } else {
                        // With a null profile this branch draws nothing.
                        profileUiState.profile?.let {
                            ProfileContent(
                                modifier = Modifier
                                    .align(Alignment.TopCenter),
                                profile = it,
                                userPlayList = profileUiState.userPlayList,
                                navController = navController,
                                onStartFocusRequestRight = {
                                    coroutineScope.launch {
                                        // Focus moves right first, and onMenuFocus is called only
                                        // after that.
                                        focusManager.moveFocus(FocusDirection.Right)
                                        onMenuFocus()
                                    }
                                }
                            )
                        }
                    }
                }
            }

            // All three login states share the close button and the same LoginContent, fed with
            // qrCode.
            ProfileState.QR, ProfileState.PHONE_NUMBER, ProfileState.OTP -> {
                Box(
                    modifier = Modifier
                        .size(100.pxToDp())
                        .align(Alignment.TopEnd)
                        .background(
                            if (isCloseFocused) Color.Black.copy(alpha = 0.9f) else Color.Transparent,
                            shape = RoundedCornerShape(32.dp)
                        )
                        .clickable {
                            // Leaves the login flow; on TV, clickable also fires on the confirm
                            // key while the box is focused.
                            navController.navigateUp()
                        }
                        .focusable()
                        .focusRequester(closeRequester)
                ) {
                    Image(
                        painter = painterResource(id = R.drawable.ic_close),
                        contentDescription = null,
                        modifier = Modifier.align(Alignment.Center)
                    )
                }

                LoginContent(
                    modifier = Modifier
                        .align(Alignment.Center),
                    code = profileUiState.qrCode
                )
            }
        }
    }

}
