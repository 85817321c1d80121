package com.torlatro.android.screens.tv.player

import android.app.Activity
import android.content.Context
import android.os.PowerManager
import android.view.Window
import android.view.WindowManager
import androidx.compose.foundation.AndroidExternalSurfaceScope
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.media3.exoplayer.ExoPlayer
import androidx.navigation.NavHostController
import com.torlatro.android.analytic.AppMetricaAnalytic
import com.torlatro.android.app.navigation.model.NavArgContent
import com.torlatro.android.network.models.ContentCard

private fun getBooleanState(state: MutableState<Boolean>) = state.value

private fun setBooleanState(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun getLastInteractionTime(state: MutableLongState) = state.longValue

private fun getPlayerUiState(state: MutableState<TorlatroPlayerUiState>) = state.value

private fun getShowPlayerController(state: MutableState<Boolean>) = state.value

private fun setShowPlayerController(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun getShowSuggestedVideos(state: MutableState<Boolean>) = state.value

private fun setShowSuggestedVideos(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun getUpdateSlider(state: MutableState<Boolean>) = state.value

private fun setUpdateSlider(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun getIsSliding(state: MutableState<Boolean>) = state.value

private fun setIsSliding(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun getShowPlaylistModal(state: MutableState<Boolean>) = state.value

private fun setShowPlaylistModal(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun getShowAllCommentsModal(state: MutableState<Boolean>) = state.value

private fun setShowAllCommentsModal(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun getShowUserPlaylistModal(state: MutableState<Boolean>) = state.value

private fun setShowUserPlaylistModal(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun getShowUserPlaylistModalInFullScreen(state: MutableState<Boolean>) = state.value

private fun setShowUserPlaylistModalInFullScreen(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun getShowAddNamePlaylistDialog(state: MutableState<Boolean>) = state.value

private fun setShowAddNamePlaylistDialog(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun getIsFullScreen(state: MutableState<Boolean>) = state.value

private fun setIsFullScreen(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun getExtraFlag(state: MutableState<Boolean>) = state.value

private fun setExtraFlag(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun getTextState(state: MutableState<String>) = state.value

private fun getOffset(state: MutableState<Offset>) = state.value

private fun setOffset(state: MutableState<Offset>, value: Offset) {
    state.value = value
}

private fun getIntState(state: MutableIntState) = state.intValue

/**
 * True only when none of the three modal flags is set. The full-screen user playlist flag is not
 * considered.
 */
private fun isMainContentVisible(
    showPlaylistModal: MutableState<Boolean>,
    showAllCommentsModal: MutableState<Boolean>,
    showUserPlaylistModal: MutableState<Boolean>
) = !getShowPlaylistModal(showPlaylistModal) &&
    !getShowAllCommentsModal(showAllCommentsModal) &&
    !getShowUserPlaylistModal(showUserPlaylistModal)

// Keeps the screen on and holds a partial wake lock while the player is shown.
private fun screenWakeLockEffect(
    window: Window?,
    context: Context,
    activity: Activity,
    isFullScreen: MutableState<Boolean>
): DisposableEffectResult {
    window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

    // The context must be an Activity, or this cast throws a ClassCastException.
    val powerManager = (context as Activity).getSystemService(Context.POWER_SERVICE) as PowerManager
    val wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "TorlatroPlayer::WakeLock")

    // Acquired with no timeout, so the lock stays held until dispose releases it.
    wakeLock.acquire()

    // Portrait is locked only outside full screen, so entering the effect while in full screen
    // keeps the current orientation.
    if (!getIsFullScreen(isFullScreen)) {
        ScreenOrientationHelper.lockPortrait(activity)
    }

    return screenWakeLockDisposable(window, activity, wakeLock)
}

private fun screenWakeLockDisposable(
    window: Window?,
    activity: Activity,
    wakeLock: PowerManager.WakeLock
): DisposableEffectResult = object : DisposableEffectResult {
    override fun dispose() {
        window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // Releasing a wake lock that is not held throws, so dispose checks isHeld first and stays
        // safe to run even if the lock was already let go.
        if (wakeLock.isHeld) wakeLock.release()
        ScreenOrientationHelper.unlockOrientation(activity)
    }
}

private fun lifecycleEffect(
    lifecycleOwner: LifecycleOwner,
    model: TorlatroPlayerViewModel,
    context: Context,
    content: NavArgContent,
    playerUiState: MutableState<TorlatroPlayerUiState>
): DisposableEffectResult {
    val observer = LifecycleEventObserver { _, event ->
        when (event) {
            // The resume point is saved before the surface is dropped, so playback can go on
            // without a visible surface.
            Lifecycle.Event.ON_PAUSE -> {
                model.saveResumeItem()
                model.clearSurfaceForBackgroundPlayback()
            }
            Lifecycle.Event.ON_RESUME -> {
                model.bindService(context)
                val currentExoPlayer = getPlayerUiState(playerUiState).exoPlayer
                // Content is reloaded only when there is no player or it is not playing, so audio
                // that kept running in the background is not restarted on return.
                if (currentExoPlayer == null || currentExoPlayer.isPlaying == false) {
                    model.initContent(
                        contentId = content.contentId,
                        channelId = content.channelId,
                        nextPlaylistId = content.nextPlaylistId,
                        context = context,
                        contentCard = content.similarContentCard
                    )
                }
            }
            else -> Unit
        }
    }

    lifecycleOwner.lifecycle.addObserver(observer)
    return lifecycleViewModelDisposable(model, context)
}

private fun lifecycleViewModelDisposable(
    model: TorlatroPlayerViewModel,
    context: Context
): DisposableEffectResult = object : DisposableEffectResult {
    override fun dispose() {
        model.unbindService(context)
    }
}

// Closes the topmost open layer first; leaves the screen only when nothing is open.
private fun onBackPressed(
    activity: Activity,
    model: TorlatroPlayerViewModel,
    navHostController: NavHostController,
    showAddNamePlaylistDialog: MutableState<Boolean>,
    showPlayerController: MutableState<Boolean>,
    showSuggestedVideos: MutableState<Boolean>,
    showPlaylistModal: MutableState<Boolean>,
    showAllCommentsModal: MutableState<Boolean>,
    showUserPlaylistModal: MutableState<Boolean>,
    showUserPlaylistModalInFullScreen: MutableState<Boolean>,
    isFullScreen: MutableState<Boolean>
) {
    // Branch order is the close priority: the name dialog, then the controller, then the suggested
    // videos, then the modals, then full screen. Only the first true branch runs per back press.
    when {
        getShowAddNamePlaylistDialog(showAddNamePlaylistDialog) -> {
            setShowAddNamePlaylistDialog(showAddNamePlaylistDialog, false)
        }

        getShowPlayerController(showPlayerController) -> {
            setShowPlayerController(showPlayerController, false)
        }

        getShowSuggestedVideos(showSuggestedVideos) -> {
            setShowSuggestedVideos(showSuggestedVideos, false)
        }

        getShowPlaylistModal(showPlaylistModal) ||
            getShowAllCommentsModal(showAllCommentsModal) ||
            getShowUserPlaylistModal(showUserPlaylistModal) ||
            getShowUserPlaylistModalInFullScreen(showUserPlaylistModalInFullScreen) -> {
            // All four modal flags are cleared together, even if only one was open.
            setShowPlaylistModal(showPlaylistModal, false)
            setShowAllCommentsModal(showAllCommentsModal, false)
            setShowUserPlaylistModal(showUserPlaylistModal, false)
            setShowUserPlaylistModalInFullScreen(showUserPlaylistModalInFullScreen, false)
        }

        getIsFullScreen(isFullScreen) -> {
            // Leaving full screen locks portrait again, matching the non-full-screen state set
            // when the effect starts.
            setIsFullScreen(isFullScreen, false)
            ScreenOrientationHelper.lockPortrait(activity)
        }

        else -> {
            // The resume item is removed before navigating up, so an explicit exit does not leave
            // a resume point behind.
            model.onRemoveResumeItem(true)
            navHostController.navigateUp()
        }
    }
}

private fun attachExoPlayerSurface(
    model: TorlatroPlayerViewModel,
    exoPlayer: ExoPlayer,
    surface: AndroidExternalSurfaceScope
) {
    surface.onSurface { createdSurface, _, _ ->
        exoPlayer.setVideoSurface(createdSurface)
        // Detaches the player when the surface goes away, so it never keeps rendering into a
        // destroyed surface.
        createdSurface.onDestroyed { exoPlayer.setVideoSurface(null) }
    }
}

private fun handleMuteClick(
    model: TorlatroPlayerViewModel,
    lastInteractionTime: MutableLongState
) {
    model.onMuteClicked()
    // A mute tap counts as user interaction, so the interaction timestamp is refreshed.
    setLastInteractionTime(lastInteractionTime, System.currentTimeMillis())
}

private fun handleUserPlaylistClick(
    model: TorlatroPlayerViewModel,
    showAllCommentsModal: MutableState<Boolean>,
    showPlaylistModal: MutableState<Boolean>,
    isFullScreen: MutableState<Boolean>,
    showUserPlaylistModal: MutableState<Boolean>,
    showUserPlaylistModalInFullScreen: MutableState<Boolean>
) {
    if (model.checkUserLoggedIn()) {
        setShowAllCommentsModal(showAllCommentsModal, false)
        setShowPlaylistModal(showPlaylistModal, false)
        // Exactly one of the two user playlist flags ends up true. In full screen the full-screen
        // variant is shown, otherwise the regular one.
        setShowUserPlaylistModal(showUserPlaylistModal, !getIsFullScreen(isFullScreen))
        setShowUserPlaylistModalInFullScreen(
            showUserPlaylistModalInFullScreen,
            getIsFullScreen(isFullScreen)
        )
    }
}

private fun onSliderReleased(
    model: TorlatroPlayerViewModel,
    updateSlider: MutableState<Boolean>,
    isSliding: MutableState<Boolean>
) {
    // Release reverses both flags set while dragging. The slider follows playback again only once
    // isSliding is false.
    setUpdateSlider(updateSlider, true)
    setIsSliding(isSliding, false)
    // -1f is passed here rather than a slider position.
    model.onDurationChanged(-1f, true)
}

private fun onSliderDragged(
    model: TorlatroPlayerViewModel,
    isSliding: MutableState<Boolean>,
    updateSlider: MutableState<Boolean>,
    lastInteractionTime: MutableLongState,
    duration: Float
) {
    setIsSliding(isSliding, true)
    setUpdateSlider(updateSlider, false)
    setLastInteractionTime(lastInteractionTime, System.currentTimeMillis())
    model.onDurationChanged(duration, false)
}

private fun retryPlayback(
    model: TorlatroPlayerViewModel,
    content: NavArgContent,
    context: Context,
    playerUiState: MutableState<TorlatroPlayerUiState>
) {
    // Prefers the id of the content now loaded over the navigation argument, so a retry targets
    // what is on screen after an in-player switch. Falls back to the argument when no content is
    // loaded.
    val targetContentId = getPlayerUiState(playerUiState).content?.id ?: content.contentId
    model.retryContent(
        contentId = targetContentId,
        channelId = content.channelId,
        nextPlaylistId = content.nextPlaylistId,
        context = context,
        contentCard = content.similarContentCard
    )
}

private fun onSimilarContentSelected(
    model: TorlatroPlayerViewModel,
    showPlaylistModal: MutableState<Boolean>,
    showAllCommentsModal: MutableState<Boolean>,
    showUserPlaylistModal: MutableState<Boolean>,
    contentCard: ContentCard
) {
    // A selection is ignored while the playlist, comments or user playlist modal is open. The
    // full-screen user playlist flag is not part of this check.
    if (!isMainContentVisible(
            showPlaylistModal = showPlaylistModal,
            showAllCommentsModal = showAllCommentsModal,
            showUserPlaylistModal = showUserPlaylistModal
        )
    ) {
        return
    }

    AppMetricaAnalytic.logEvent(
        name = "On Video Change From Similar Content",
        params = buildMap<String, String> {
            put("id", contentCard.id)
            put("name", contentCard.title)
        }
    )
    model.updateContent(id = contentCard.id, touched = false, needScroll = true)
}
