/*
 * Disposal result that clears the keep-screen-on flag from the window.
 */
package com.torlatro.android.screens.tv.player

import android.view.Window
import android.view.WindowManager
import androidx.compose.runtime.DisposableEffectResult

class TorlatroPlayerWindowDisposable(val window: Window?) : DisposableEffectResult {
    override fun dispose() {
        // A null window makes disposal do nothing.
        window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

}
