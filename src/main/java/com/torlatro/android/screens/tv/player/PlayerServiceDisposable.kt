/*
 * Cleans up player resources when a Compose disposable effect ends: it unbinds the view model's
 * service, then reports the surface destroyed.
 */
package com.torlatro.android.screens.tv.player

import android.content.Context
import androidx.compose.runtime.DisposableEffectResult

class PlayerServiceDisposable(
    private val torlatroPlayerViewModel: TorlatroPlayerViewModel,
    private val context: Context
) : DisposableEffectResult {
    override fun dispose() {
        torlatroPlayerViewModel.unbindService(context)
        torlatroPlayerViewModel.onSurfaceDestroyed()
    }
}
