/*
 * Attaches a newly created surface to playback, notifying the view model first.
 */
package com.torlatro.android.screens.tv.player

import android.view.Surface
import androidx.compose.foundation.SurfaceCoroutineScope
import androidx.media3.exoplayer.ExoPlayer

fun SurfaceCoroutineScope.handleSurfaceCreated(
    torlatroPlayerViewModel: TorlatroPlayerViewModel,
    exoPlayer: ExoPlayer,
    surface: Surface,
    width: Int,
    height: Int
) {
    torlatroPlayerViewModel.onSurfaceCreated(surface)
    exoPlayer.setVideoSurface(surface)
    // Prepare runs only after the surface is attached.
    exoPlayer.prepare()
}
