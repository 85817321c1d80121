package com.torlatro.android

import android.app.UiModeManager
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onRoot
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.rules.ActivityScenarioRule
import com.torlatro.android.helper.SharedPrefHelper
import com.torlatro.android.network.models.AuthTokenResponse
import com.torlatro.android.screens.tv.player.MediaPlaybackService
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import okhttp3.OkHttpClient
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import java.io.File
import java.util.concurrent.TimeUnit

/** Runs the main thread until no request of the app's client is under way and nothing is left for it to do. */
fun settle() {
    val end = System.currentTimeMillis() + 10_000
    val main = shadowOf(Looper.getMainLooper())
    do {
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(10)
        main.idle()
    } while (GlobalContext.get().get<OkHttpClient>().dispatcher.runningCallsCount() > 0 || !main.isIdle)
}

/** Registers the compose rule's host activity, which comes from a library manifest not merged here. */
fun composeHostActivity() = object : ExternalResource() {
    override fun before() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, ComponentActivity::class.java))
    }
}

/**
 * Launches the real App and MainActivity under Robolectric against the stub server, in TV or
 * phone mode, optionally with a logged-in user (phone number [loginPhone]).
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest(private val tv: Boolean, private val loginPhone: String? = null) {

    companion object {
        private val shared: StubServer by lazy { StubServer.start() }

        /** The one stub server of the test run; the app's base URL points at it. */
        val server: StubServer
            get() = shared.also { System.setProperty("torlatro.baseUrl", it.baseUrl) }
    }

    /** The stored token of the logged-in user, or null for a guest. */
    var token: String? = null

    @get:Rule(order = 0)
    val host = object : ExternalResource() {
        override fun before() {
            server
            // A TV screen at pxToDp's 213 dpi reference, and a phone screen.
            RuntimeEnvironment.setQualifiers(if (tv) "w960dp-h540dp-land-tvdpi" else "w411dp-h891dp-port-xxhdpi")
            val app = ApplicationProvider.getApplicationContext<Application>()
            if (tv) {
                shadowOf(app.getSystemService(UiModeManager::class.java))
                    .setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION)
            }
            // The device hands a bound service's binder to the client; Robolectric needs it given.
            shadowOf(app).setComponentNameAndServiceForBindService(
                ComponentName(app, MediaPlaybackService::class.java),
                Robolectric.setupService(MediaPlaybackService::class.java).onBind(null)
            )
            loginPhone?.let { phone ->
                token = server.issueToken(phone)
                GlobalContext.get().get<SharedPrefHelper>()
                    .saveObject("AuthTokenResponse", AuthTokenResponse(token!!, 3600))
            }
        }

        override fun after() {
            stopKoin()
        }
    }

    /** The intent MainActivity starts with; null starts it as the launcher does. */
    open val launchIntent: Intent? get() = null

    @get:Rule(order = 1)
    val compose: AndroidComposeTestRule<ActivityScenarioRule<MainActivity>, MainActivity> =
        launchIntent?.let { intent ->
            AndroidComposeTestRule(ActivityScenarioRule(intent)) { rule ->
                lateinit var activity: MainActivity
                rule.scenario.onActivity { activity = it }
                activity
            }
        } ?: createAndroidComposeRule<MainActivity>()

    /** Runs the main looper with real time passing until [condition] holds. */
    fun waitUntil(timeoutMs: Long = 15_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out; screen shows: ${screenTexts()}" }
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS)
            Thread.sleep(10)
        }
    }

    fun waitForText(text: String, substring: Boolean = true) = waitUntil {
        compose.onAllNodesWithText(text, substring = substring, useUnmergedTree = true)
            .fetchSemanticsNodes().isNotEmpty()
    }

    /** Every text on screen, in tree order. */
    fun screenTexts(): List<String> {
        val texts = mutableListOf<String>()
        fun walk(node: androidx.compose.ui.semantics.SemanticsNode) {
            node.config.getOrNull(SemanticsProperties.Text)?.forEach { texts += it.text }
            node.children.forEach(::walk)
        }
        walk(compose.onRoot(useUnmergedTree = true).fetchSemanticsNode())
        return texts
    }

    /** Draws the activity's window into a PNG file. */
    fun screenshot(file: File) {
        compose.activityRule.scenario.onActivity { activity ->
            val view = activity.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            file.parentFile?.mkdirs()
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
    }
}
