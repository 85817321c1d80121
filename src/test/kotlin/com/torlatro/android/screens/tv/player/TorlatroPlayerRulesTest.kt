/*
 * Drives a TorlatroPlayerViewModel, built from a Koin graph, against a StubServer, and checks list
 * and single-video navigation, seek bounds, quality labels and the resume preferences. Before each
 * test, the torlatro.baseUrl system property is set to the server's address, and only then are
 * Koin and the view model built. Each test calls play, which opens content and waits for PLAYING.
 * The view model's state is then read through a cast that assumes SuccessUiState. Teardown
 * releases the surface first, then stops Koin and finally the server.
 */
package com.torlatro.android.screens.tv.player

import android.app.Application
import android.os.Looper.getMainLooper
import com.torlatro.android.base.BaseUiState
import com.torlatro.android.helper.SharedPrefHelper
import com.torlatro.android.helper.sharedPrefHelperModule
import com.torlatro.android.network.TorlatroResult
import com.torlatro.android.network.di.networkModule
import com.torlatro.android.network.models.ContentCard
import com.torlatro.android.network.repository.ContentRepository
import com.torlatro.android.network.repository.di.repositoryModule
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.Koin
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubserver.StubServer
import java.util.concurrent.TimeUnit.MILLISECONDS

/** The player's rules on a real ExoPlayer playing the stub server's HLS stream. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TorlatroPlayerRulesTest {
    private lateinit var server: StubServer
    private lateinit var koin: Koin
    private lateinit var model: TorlatroPlayerViewModel
    private val context get() = RuntimeEnvironment.getApplication()
    /**
     * Throws ClassCastException while the UI state is anything but SuccessUiState, so it is read
     * only after play has waited for success.
     */
    private val state get() = (model.uiState.value as BaseUiState.SuccessUiState).state

    @Before
    fun start() {
        server = StubServer.start()
        // Set before startKoin and before the view model exists, so both are created with the
        // server's address already in place.
        System.setProperty("torlatro.baseUrl", server.baseUrl)
        koin = startKoin {
            androidContext(context)
            modules(networkModule, repositoryModule, sharedPrefHelperModule)
        }.koin
        // The six dependencies are each resolved by type from the graph, in the order of the
        // constructor's parameters.
        model = TorlatroPlayerViewModel(koin.get(), koin.get(), koin.get(), koin.get(), koin.get(), koin.get())
    }

    @After
    fun stop() {
        // Runs while Koin and the server are still up.
        model.onSurfaceDestroyed()
        stopKoin()
        server.stop()
    }

    /**
     * Polls the condition. Each round advances the Robolectric main looper by 50 ms of simulated
     * time and sleeps 10 ms of real time so background threads can deliver. It fails with "timed
     * out" after 15 s of wall-clock time.
     */
    private fun waitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(getMainLooper()).idleFor(50, MILLISECONDS)
            Thread.sleep(10)
        }
    }

    /** Opens [id] and waits until it plays; then waits out onNextVideo's one-second guard. */
    private fun play(id: String, cards: List<ContentCard> = emptyList()) {
        model.initContent(id, null, null, context, cards)
        // The && stops at the type check, so state is never cast before the model reaches
        // SuccessUiState.
        waitUntil { model.uiState.value is BaseUiState.SuccessUiState && state.playerState == PlayerState.PLAYING && state.content != null }
        Thread.sleep(1000)
    }

    @Test
    fun listModeNextAndPreviousMoveThePlayingIndex() {
        val related = runBlocking { koin.get<ContentRepository>().getContentAndRelated("c1") }
        // c1 and its related items, cut to three cards, make a list with c1 at index 0 and c2 at
        // index 1, as the assertions below expect.
        play("c1", (related as TorlatroResult.Success).data.take(3).map(ContentCard::fromContent))

        model.onNextVideo()
        // No wait is needed: with a card list, next and previous change the index at once.
        assertEquals(1, state.itemPlayingIndex)
        assertEquals("c2", state.content?.id)
        model.onPreviousVideo()
        assertEquals(0, state.itemPlayingIndex)
        assertEquals("c1", state.content?.id)
    }

    @Test
    fun singleModeNextLoadsTheFollowingVideoAndPreviousReturns() {
        play("c1")
        model.onNextVideo()
        // c1 is recorded as seen at once, before the next video has loaded; the wait then expects
        // c2 with a six-item playlist from the server.
        assertEquals(listOf("c1"), state.seenContent.map { it.id })
        waitUntil { state.content?.id == "c2" && state.playlistContents.size == 6 }

        model.onPreviousVideo()
        // Previous takes c1 back off the seen list and loads it again as the playlist's head.
        waitUntil { state.content?.id == "c1" && state.playlistContents.firstOrNull()?.id == "c1" }
        assertTrue(state.seenContent.isEmpty())
    }

    @Test
    fun singleModeStaysOnTheLastVideo() {
        (server.data.contents as MutableList<stubserver.Content>).retainAll { it.id == "c1" }
        play("c1")
        model.onNextVideo()
        assertEquals("c1", state.content?.id)
        assertTrue(state.seenContent.isEmpty())
    }

    @Test
    fun seeksStopTwoSecondsBeforeTheEndAndAtTheStart() {
        play("c1")
        // Pausing keeps the position from moving between the seek and the assertions.
        model.onPauseClicked()
        val duration = state.exoPlayer!!.duration
        model.onNext10secClicked()
        // Forward 10 s is capped two seconds short of the end; for example, with a 6000 ms
        // duration and the position near 1000, 11000 becomes 4000.
        assertEquals((duration - 2_000).toFloat(), state.currentVideoPosition)
        assertEquals(duration - 2_000, state.exoPlayer!!.currentPosition)
        model.onBack10secClicked()
        // Back 10 s from duration minus 2000 lands at 0 whenever that is under 10000, so the seek
        // is clamped at the start.
        assertEquals(0f, state.currentVideoPosition)
        assertEquals(0L, state.exoPlayer!!.currentPosition)
    }

    @Test
    fun qualityListHoldsAutoAndOneLabelPerVariant() {
        play("c1")
        // AUTO comes first, then one label per variant of the stream; the focus-request list has
        // one entry per label.
        assertEquals(listOf("AUTO", "360p", "180p"), state.qualityList)
        assertEquals(3, state.qualityFocusRequestList.size)
    }

    @Test
    fun resumePointIsSavedAndClearedOnBack() {
        play("c1")
        val prefs = koin.get<SharedPrefHelper>()
        model.saveResumeItem()
        assertEquals("c1", prefs.getString(RESUME_ID, ""))
        // The saved position is the player's current position.
        assertEquals(state.exoPlayer!!.currentPosition, prefs.getLong(RESUME_POSITION, -1))

        // After onRemoveResumeItem(true), saveResumeItem writes no resume item. The ID then reads
        // back as the default, and the resume-needed key is absent from the raw "torlatro"
        // preferences.
        model.onRemoveResumeItem(true)
        model.saveResumeItem()
        assertEquals("", prefs.getString(RESUME_ID, ""))
        assertFalse(context.getSharedPreferences("torlatro", 0).contains(RESUME_NEEDED))
    }
}
