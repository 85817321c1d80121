/*
 * Disposal result that notifies the view model its surface is destroyed when the effect leaves
 * composition.
 */
package com.torlatro.android.screens.tv.player

import androidx.compose.runtime.DisposableEffectResult

class TorlatroPlayerSurfaceDisposable(val torlatroPlayerViewModel: TorlatroPlayerViewModel) : DisposableEffectResult{
    override fun dispose() {
        torlatroPlayerViewModel.onSurfaceDestroyed()
    }
}
