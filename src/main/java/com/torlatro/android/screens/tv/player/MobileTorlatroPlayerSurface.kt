/*
 * Attaches a drawing surface to the player: the view model is told first, then the surface is set
 * and playback prepared, so video has a target before rendering starts.
 */
package com.torlatro.android.screens.tv.player

import android.view.Surface
import androidx.compose.foundation.SurfaceCoroutineScope
import androidx.media3.exoplayer.ExoPlayer

suspend fun SurfaceCoroutineScope.setupPlayerSurface(
    viewModel: TorlatroPlayerViewModel,
    exoPlayer: ExoPlayer,
    surface: Surface,
    width: Int,
    height: Int,
) {
    viewModel.onSurfaceCreated(surface)
    exoPlayer.setVideoSurface(surface)
    exoPlayer.prepare()
}
