package com.torlatro.android.screens.tv.player

import android.view.KeyEvent
import android.view.KeyEvent.KEYCODE_BACK
import android.view.KeyEvent.KEYCODE_DPAD_CENTER
import android.view.KeyEvent.KEYCODE_DPAD_DOWN
import android.view.KeyEvent.KEYCODE_DPAD_LEFT
import android.view.KeyEvent.KEYCODE_DPAD_RIGHT
import android.view.KeyEvent.KEYCODE_DPAD_UP
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelected
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onParent
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.lifecycle.Lifecycle
import androidx.media3.common.C
import androidx.media3.common.Player
import androidx.test.platform.app.InstrumentationRegistry
import com.torlatro.android.AppTest
import com.torlatro.android.R
import com.torlatro.android.base.BaseUiState
import com.torlatro.android.helper.SharedPrefHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.koin.core.context.GlobalContext
import org.koin.core.context.loadKoinModules
import org.koin.core.module.dsl.viewModel
import org.koin.dsl.module

/** Opens the player from the home screen in TV mode and drives it with the D-pad. */
abstract class TvPlayerHost(loginPhone: String? = null) : AppTest(tv = true, loginPhone = loginPhone) {
    /** The player screen's view model, as Koin hands it to the screen. */
    var model: TorlatroPlayerViewModel? = null
    val state get() = (model!!.uiState.value as BaseUiState.SuccessUiState).state
    val player get() = state.exoPlayer!!
    val prefs get() = GlobalContext.get().get<SharedPrefHelper>()

    /** A TV has no touch screen: its window is never in touch mode, so clickables take focus. */
    @get:Rule(order = 0)
    val keyboardMode = object : ExternalResource() {
        override fun before() = InstrumentationRegistry.getInstrumentation().setInTouchMode(false)
    }

    @Before
    fun keepModel() {
        loadKoinModules(module {
            viewModel { TorlatroPlayerViewModel(get(), get(), get(), get(), get(), get()).also { model = it } }
        })
    }

    /** waitUntil with Compose's frames kept in step. */
    fun until(condition: () -> Boolean) = waitUntil { compose.waitForIdle(); condition() }

    fun playing(id: String) = model?.uiState?.value is BaseUiState.SuccessUiState && state.content?.id == id &&
        state.playerState == PlayerState.PLAYING && state.exoPlayer?.currentMediaItem?.mediaId == id

    fun shows(text: String) = compose.onAllNodesWithText(text, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()

    fun press(vararg codes: Int) = codes.forEach { code ->
        compose.runOnUiThread {
            compose.activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, code))
            compose.activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, code))
        }
        // Lets the screen's delayed focus moves (100 to 1000 ms) run.
        compose.mainClock.advanceTimeBy(1100)
        compose.waitForIdle()
    }

    /** The controller's buttons by their focus index; the row keeps the last one used. */
    var button = 0

    /** Shows the controller (unless shown) with the focus on its button row, moves to [index], presses OK. */
    fun pressButton(index: Int) {
        if (!shows(compose.activity.getString(R.string.similar_playlists_label_video))) press(KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN)
        repeat(Math.abs(index - button)) { press(if (index > button) KEYCODE_DPAD_RIGHT else KEYCODE_DPAD_LEFT) }
        button = index
        press(KEYCODE_DPAD_CENTER)
    }

    /** Clicks [id]'s card on the home screen and waits until its stream plays. */
    fun openFromHome(id: String) {
        val title = server.data.findContent(id).title
        waitForText(title)
        compose.onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(hasText(title))
        compose.onAllNodesWithText(title, useUnmergedTree = true).onFirst().performClick()
        until { playing(id) }
    }
}

class TorlatroPlayerJobsTest : TvPlayerHost() {
    private val c1 get() = server.data.findContent("c1")
    private val c2 get() = server.data.findContent("c2")

    @Test
    fun openingAVideoFromHomeLoadsItsListAndPlaysItsStream() {
        openFromHome("c1")
        assertEquals(Player.STATE_READY, player.playbackState)
        // The controller shows the title, the artist and the list the server gave.
        press(KEYCODE_DPAD_DOWN)
        assertTrue(shows(c1.title) && shows(server.data.findArtist(c1.artist).name))
        server.data.related(c1).take(2).forEach { assertTrue(it.title, shows(it.title)) }
    }

    @Test
    fun dpadAndControllerButtonsPlayPauseSeekAndSwitchVideos() {
        openFromHome("c1")
        // D-pad on the video: Right and Left seek 10 s, bounded by the video; OK pauses.
        press(KEYCODE_DPAD_RIGHT)
        assertTrue(player.currentPosition >= player.duration - 2_000)
        press(KEYCODE_DPAD_LEFT)
        assertTrue(player.currentPosition < 1_000)
        // A seek buffers; once ready again the player plays.
        until { state.playerState == PlayerState.PLAYING }
        press(KEYCODE_DPAD_UP, KEYCODE_DPAD_CENTER)
        assertFalse(player.playWhenReady)
        assertEquals(PlayerState.PAUSED, state.playerState)

        // OK on the video left the focus on the controller's play button.
        pressButton(0)
        assertTrue(player.playWhenReady)
        pressButton(0)
        assertFalse(player.playWhenReady)
        pressButton(4)
        assertEquals(player.duration - 2_000f, player.currentPosition.toFloat(), 100f)
        pressButton(3)
        assertTrue(player.currentPosition < 100)

        pressButton(2)
        until { playing("c2") }
        assertTrue(shows("${c2.title} - ${server.data.findArtist(c2.artist).name}"))
        pressButton(1)
        until { playing("c1") }

        // At its end a single video goes on to the next one.
        until { playing("c2") }
    }

    @Test
    fun muteTogglesTheVolumeAndTheQualityDialogAppliesTheChosenVariant() {
        openFromHome("c1")
        press(KEYCODE_DPAD_CENTER)
        pressButton(5)
        assertEquals(0f, player.volume)
        pressButton(5)
        assertEquals(1f, player.volume)

        pressButton(6)
        assertTrue(listOf("AUTO", "360p", "180p").all(::shows))
        compose.onNode(isSelected()).onParent().assert(hasText("AUTO"))
        press(KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER)
        assertEquals("180p", state.currentQuality)
        val override = state.defaultTrackSelector!!.parameters.overrides.values.single()
        assertEquals(C.TRACK_TYPE_VIDEO, override.type)
        assertEquals(180, override.mediaTrackGroup.getFormat(override.trackIndices.single()).height)
    }

    @Test
    fun guestLikeGoesToLoginAndKeepsTheResumePoint() {
        openFromHome("c1")
        press(KEYCODE_DPAD_CENTER)
        val position = player.currentPosition
        pressButton(7)
        waitForText(compose.activity.getString(R.string.scan_qr_code_label))
        assertEquals("c1", prefs.getString(RESUME_ID, ""))
        assertEquals(position, prefs.getLong(RESUME_POSITION, -1))
        // Back from the login, the video goes on from there.
        press(KEYCODE_BACK)
        until { playing("c1") && prefs.getString(RESUME_ID, "") == "" }
        assertTrue(player.currentPosition >= position)
    }

    @Test
    fun carouselPlaysTheChosenVideoAndTheArtistButtonOpensTheArtist() {
        openFromHome("c1")
        val third = state.playListContentsCard[2].id
        // Below the button row lies the list; Left goes on along it.
        press(KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_LEFT, KEYCODE_DPAD_LEFT, KEYCODE_DPAD_CENTER)
        until { playing(third) }

        // Up shrinks the video beside its details; Right enters them at the artist.
        val artist = server.data.findArtist(server.data.findContent(third).artist)
        press(KEYCODE_DPAD_UP, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_CENTER)
        waitForText(artist.name)
        waitForText(compose.activity.getString(R.string.see_more_artist))
    }

    @Test
    fun leavingTheAppSavesThePositionComingBackSeeksThereAndBackClearsIt() {
        val scenario = compose.activityRule.scenario
        openFromHome("c1")
        // Forward to 2 s before the end, where the player goes on playing; then pause.
        pressButton(4)
        until { state.playerState == PlayerState.PLAYING }
        pressButton(0)
        val position = player.currentPosition
        scenario.moveToState(Lifecycle.State.CREATED)
        assertEquals("c1", prefs.getString(RESUME_ID, ""))
        assertEquals(position, prefs.getLong(RESUME_POSITION, -1))

        // Back in the app, the paused video loads again and goes on from the saved position.
        scenario.moveToState(Lifecycle.State.RESUMED)
        until { playing("c1") && prefs.getString(RESUME_ID, "") == "" }
        assertTrue(player.currentPosition >= position)

        scenario.moveToState(Lifecycle.State.CREATED)
        scenario.moveToState(Lifecycle.State.RESUMED)
        assertEquals("c1", prefs.getString(RESUME_ID, ""))
        press(KEYCODE_BACK)
        assertEquals("", prefs.getString(RESUME_ID, ""))
        waitForText(server.data.homeItems.first().name)
    }

    @Test
    fun anErrorShowsRetryWhichLoadsAgain() {
        waitForText(c1.title)
        compose.onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(hasText(c1.title))
        val contents = server.data.contents as MutableList<stubserver.Content>
        val c1 = synchronized(server) { contents.removeAt(0) }
        try {
            compose.onAllNodesWithText(c1.title, useUnmergedTree = true).onFirst().performClick()
            until { model != null && state.playerState == PlayerState.ERROR }
        } finally {
            synchronized(server) { contents.add(0, c1) }
        }
        // Any arrow puts the focus on the retry button.
        press(KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER)
        until { playing("c1") }
    }
}

class TorlatroPlayerUserJobsTest : TvPlayerHost(loginPhone = "09127770901") {
    private val user get() = server.userOf(token!!)!!

    @Test
    fun likeTogglesTheWishOnTheServerAndTheHeartFollows() {
        openFromHome("c1")
        val liked = server.data.wished(user, "contents", "c1")
        press(KEYCODE_DPAD_CENTER)
        pressButton(7)
        until { state.isLiked != liked }
        assertEquals(!liked, server.data.wished(user, "contents", "c1"))
        press(KEYCODE_DPAD_CENTER)
        until { state.isLiked == liked }
        assertEquals(liked, server.data.wished(user, "contents", "c1"))
    }

    @Test
    fun theCommentsPanelListsTheServersComments() {
        val c3 = server.data.findContent("c3")
        synchronized(server) {
            server.data.addComment(user, c3, "ترانه‌ی خوبی است")
            server.data.addComment(server.data.userFor("09120000002"), c3, "عالی")
        }
        openFromHome("c3")
        // Up shrinks the video beside its details; Right enters them, Down goes to the comments
        // card (past the artist's about) and on into the list.
        press(KEYCODE_DPAD_UP, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN)
        assertEquals(PlayerUiState.SHRUNKED_COMMENTS, state.playerUiState)
        server.data.commentsOn(c3).forEach { comment ->
            assertTrue(shows("@${comment["userName"]} - ${comment["commentText"]}"))
        }
    }

    @Test
    fun theNextVideoWithMoreCommentsListsThemAll() {
        val (c1, c2) = listOf("c1", "c2").map(server.data::findContent)
        synchronized(server) {
            while (server.data.commentsOn(c1).size < 2) server.data.addComment(user, c1, "نظر")
            while (server.data.commentsOn(c2).size <= server.data.commentsOn(c1).size) server.data.addComment(user, c2, "نظر")
        }
        openFromHome("c1")
        pressButton(2)
        until { playing("c2") }
        server.data.commentsOn(c2).forEach { assertTrue(shows("@${it["userName"]} - ${it["commentText"]}")) }
    }
}
