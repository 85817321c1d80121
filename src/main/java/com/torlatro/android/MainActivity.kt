/*
 * Hosts the app's Compose content and picks a TV or mobile layout from the system UI mode. Font
 * scale is pinned to 1.0 before resources load, then onCreate records the launch path, applies
 * locale, and sets up the window and content.
 */
package com.torlatro.android

import android.app.UiModeManager
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.background
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.tv.material3.Surface
import com.torlatro.android.helper.DeeplinkHelper
import com.torlatro.android.helper.LocaleHelper

class MainActivity : ComponentActivity() {

    /**
     * Runs before onCreate, so resources resolved through this context ignore the user's font-size
     * setting.
     */
    override fun attachBaseContext(newBase: Context) {
        val config = Configuration(newBase.resources.configuration).apply { fontScale = 1.0f }
        val context = newBase.createConfigurationContext(config)
        super.attachBaseContext(context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without intent data an empty path is passed.
        DeeplinkHelper.addDeeplinkUrl(uri = intent.data?.path ?: "")

        LocaleHelper.attach(this)

        // TV draws edge-to-edge; other devices go fullscreen, locked to portrait.
        if (isDeviceTv()) enableEdgeToEdge() else {
            window.addFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        setContent {
            Surface(modifier = Modifier.background(Color.Black)) {
                if (isDeviceTv()) {
                    // Keyed on the activity, one exit lambda is kept across recompositions.
                    val back = remember(this@MainActivity) {
                        {
                            finish()
                        }
                    }

                    TvMainScreenView(onExitApp = back)
                }
                else MobileMainScreenView()
            }
        }
    }

    /**
     * False when the service is missing or the mode is not television.
     */
    private fun isDeviceTv() : Boolean{
        val uiModeManager = getSystemService(Context.UI_MODE_SERVICE) as? UiModeManager
        return uiModeManager?.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION
    }

}
