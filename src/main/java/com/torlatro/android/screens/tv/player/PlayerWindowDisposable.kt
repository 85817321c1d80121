/*
 * Undoes player window setup when its Compose effect is disposed: lets the screen turn off, locks
 * portrait and releases the wake lock.
 */
package com.torlatro.android.screens.tv.player

import android.app.Activity
import android.os.PowerManager
import android.view.Window
import android.view.WindowManager
import androidx.compose.runtime.DisposableEffectResult

class PlayerWindowDisposable(
        private val window: Window?,
        private val activity: Activity,
        private val wakeLock: PowerManager.WakeLock
) : DisposableEffectResult {
    override fun dispose() {
        // Null-safe call, so disposal still runs without a window.
        window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        ScreenOrientationHelper.lockPortrait(activity)
        wakeLock.release()
    }
}
