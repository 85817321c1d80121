/*
 * Drives the phone player through the running app backed by the stub server. PhonePlayerTest finds
 * the player's view model by reflection through the navigation controller's per-entry stores,
 * exposes its state and ExoPlayer, and locates the overlay controls by their position among nested
 * clickables. It also holds helpers that show the controls, wait with Compose kept idle, step both
 * clocks by hand and read a dialog window's semantics, since dialogs with text fields are driven
 * with autoAdvance off. The guest and logged-in subclasses open a video by its on-screen title and
 * press controls by index. They then check player state, started intents, the stub server's data
 * and the media service.
 */
package com.torlatro.android.screens.tv.player

import android.content.ComponentName
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.os.Looper
import android.content.pm.ActivityInfo
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import androidx.core.view.children
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.click
import androidx.compose.ui.test.doubleClick
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelStore
import androidx.test.core.app.ActivityScenario
import com.torlatro.android.MainActivity
import com.torlatro.android.AppTest
import com.torlatro.android.base.BaseUiState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

/** Opens videos in phone mode and finds the player's controls and state. */
abstract class PhonePlayerTest(loginPhone: String? = null) : AppTest(tv = false, loginPhone = loginPhone) {

    // The controls drawn over the video, in drawing order (full screen puts its exit row first).
    val next = 0
    val play = 1
    val previous = 2
    val fullScreen = 3
    val mute = 4
    val like = 5
    val share = 6
    val playlist = 7
    val quality = 8

    /** The player screen's view model in [activity], from its navigation entry's store. */
    fun modelIn(activity: MainActivity): TorlatroPlayerViewModel {
        val store = activity.viewModelStore
        // Finds the navigation controller's view model among the activity's by class simple name,
        // since that type is not referenced directly here.
        val nav = store.keys().map { store[it]!! }.first { it.javaClass.simpleName == "NavControllerViewModel" }
        // viewModelStores is a private field read by reflection. It holds one ViewModelStore per
        // back-stack entry.
        val stores = nav.javaClass.getDeclaredField("viewModelStores").apply { isAccessible = true }.get(nav) as Map<*, *>
        // single() throws if no entry, or more than one entry, holds a TorlatroPlayerViewModel, so
        // this works only while exactly one player screen is on the back stack.
        return stores.values.flatMap { s -> (s as ViewModelStore).keys().map { s[it] } }.filterIsInstance<TorlatroPlayerViewModel>().single()
    }

    /**
     * The cast throws while the model is loading or in error. waitFor's runCatching turns that
     * into false, so waits simply keep polling.
     */
    fun playerIn(activity: MainActivity) = (modelIn(activity).uiState.value as BaseUiState.SuccessUiState).state

    val state get() = playerIn(compose.activity)
    val player get() = state.exoPlayer!!
    /**
     * Takes the first clickable node in the unmerged tree as the video surface, so this depends on
     * the video being drawn before any other clickable.
     */
    val video get() = compose.onAllNodes(hasClickAction(), useUnmergedTree = true)[0]

    /**
     * Only clickables nested inside another clickable count, so their indices follow the drawing
     * order that the index fields above name.
     */
    val controls get() = compose.onAllNodes(hasClickAction() and hasAnyAncestor(hasClickAction()), useUnmergedTree = true)

    fun control(i: Int) = controls[i]

    /** Shows the controls afresh: they hide 5 s after the last touch that showed or used them. */
    fun showControls() {
        // Taps at mid-width and 30% of the height.
        val tap = { video.performTouchInput { click(Offset(width * 0.5f, height * 0.3f)) } }
        // If the controls are visible, this tap hides them. Advancing 500 ms settles it as a
        // single tap before the tap that shows them again and restarts their timer.
        if (controls.fetchSemanticsNodes().isNotEmpty()) {
            tap()
            compose.mainClock.advanceTimeBy(500) // a single tap counts once no second tap follows
        }
        // When the controls start hidden, only this tap runs.
        if (controls.fetchSemanticsNodes().isEmpty()) tap()
    }

    /**
     * Takes the first node with that text in the unmerged tree, so earlier duplicates win.
     */
    fun click(text: String) = compose.onAllNodesWithText(text, useUnmergedTree = true).onFirst().performClick()

    /** Waits with Compose kept in step, so effects, animations and events run meanwhile. */
    fun waitFor(condition: () -> Boolean) = waitUntil { runCatching { compose.waitForIdle(); condition() }.getOrDefault(false) }

    /**
     * Needs both the expected content id and PLAYING. The id alone can match while a new stream is
     * still buffering.
     */
    fun waitPlaying(id: String) = waitFor { state.content?.id == id && state.playerState == PlayerState.PLAYING }

    /** Opens the video [title] ([id]) shown on screen and waits until it plays. */
    fun open(title: String, id: String) {
        waitForText(title)
        click(title)
        waitPlaying(id)
    }

    /** Runs 30 frames by hand: the main looper's clock and Compose's clock together. */
    fun frames() = repeat(30) {
        // Idles the main looper 16 ms first, so posted messages run before Compose's next frame.
        // Thirty steps give about 480 ms on both clocks.
        shadowOf(Looper.getMainLooper()).idleFor(16, TimeUnit.MILLISECONDS)
        compose.mainClock.advanceTimeByFrame()
    }

    /**
     * Clicks [text], which opens a dialog holding a text field. Such a dialog never settles under
     * Robolectric when Compose's idling lays it out, so until [closeDialog] frames are run by hand
     * and [inDialog] reads the dialog's semantics directly.
     */
    fun clickOpeningDialog(text: String) {
        // With autoAdvance off, Compose's clock moves only through frames(), until closeDialog
        // turns it back on.
        compose.mainClock.autoAdvance = false
        click(text)
        frames()
    }

    /** Runs [block] on the dialog window's semantics nodes, then some frames. */
    fun inDialog(block: (List<SemanticsNode>) -> Unit) {
        compose.runOnUiThread {
            // WindowManagerGlobal is read by reflection. Its mViews lists window root views, and
            // the last one is taken as the newest window, the dialog.
            val global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null)
            val dialog = (global.javaClass.getDeclaredField("mViews").apply { isAccessible = true }.get(global) as List<*>).last() as View
            // Searches depth-first for the first Compose host view. The !! below fails if that
            // window holds none.
            fun find(v: View): ViewRootForTest? = v as? ViewRootForTest ?: (v as? ViewGroup)?.children?.firstNotNullOfOrNull(::find)
            // Flattens the semantics tree in pre-order, parent before children.
            fun all(n: SemanticsNode): List<SemanticsNode> = listOf(n) + n.children.flatMap(::all)
            block(all(find(dialog)!!.semanticsOwner.rootSemanticsNode))
        }
        frames()
    }

    fun closeDialog() {
        // Back closes the dialog, and frames let it finish before autoAdvance is turned on again.
        back()
        frames()
        compose.mainClock.autoAdvance = true
    }

    fun back() = compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
}

/** The phone player's jobs for a guest, through the real app against the stub server. */
class MobilePlayerJobsTest : PhonePlayerTest() {

    @Test
    fun aVideoPlaysWithTitleAndArtistAndTheControlsDriveIt() {
        open("طلوع", "c1")
        listOf("طلوع", "سارا راد", "980 بازدید").forEach(::waitForText)
        showControls()
        // Control indices hold only while the controls are shown, which showControls just ensured.
        control(play).performClick()
        assertEquals(PlayerState.PAUSED, state.playerState)
        assertFalse(player.playWhenReady)
        control(mute).performClick()
        assertTrue(state.isMuted)
        assertEquals(0f, player.volume)

        // Seeks through the slider's SetProgress action to 1 000 ms.
        compose.onNode(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress))
            .performSemanticsAction(SemanticsActions.SetProgress) { it(1_000f) }
        // A seek that becomes ready plays on, so positions are checked with some room.
        assertTrue(player.currentPosition in 1_000L..1_500L)
        // A double tap near the right edge seeks forward. The state's position lands exactly on
        // duration − 2 000 ms, while the player may already be past it.
        video.performTouchInput { doubleClick(Offset(width * 0.9f, height * 0.5f)) }
        assertEquals((player.duration - 2_000).toFloat(), state.currentVideoPosition)
        assertTrue(player.currentPosition >= player.duration - 2_000)
        // A double tap near the left edge seeks back to 0. The player's position is allowed up to
        // 500 ms because playback may go on.
        video.performTouchInput { doubleClick(Offset(width * 0.1f, height * 0.5f)) }
        assertEquals(0f, state.currentVideoPosition)
        assertTrue(player.currentPosition < 500)

        control(next).performClick()
        waitPlaying("c2")
        // The controls are shown again for the new video before previous is pressed.
        showControls()
        control(previous).performClick()
        waitPlaying("c1")
    }

    @Test
    fun fullScreenSuggestedVideosAndQuality() {
        open("طلوع", "c1")
        showControls()
        control(play).performClick()
        control(fullScreen).performClick()
        val activity = compose.activity
        // Full screen asks for sensor landscape and requests neither status nor navigation bars as
        // visible, so their masked bits are 0.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.requestedOrientation)
        val bars = WindowInsets.Type.statusBars() or WindowInsets.Type.navigationBars()
        assertEquals(0, activity.window.insetsController!!.requestedVisibleTypes and bars)

        showControls()
        click("ویدیوهای بیشتر")
        click("باران بهاری")
        waitPlaying("c2")

        // Full screen puts its exit row first among the controls.
        showControls()
        // In full screen the exit row shifts every control index by one.
        control(play + 1).performClick()
        control(quality + 1).performClick()
        listOf("AUTO", "360p", "180p").forEach(::waitForText)
        // The sheet is a dialog window too (see clickOpeningDialog): it slides out with frames run by hand.
        compose.mainClock.autoAdvance = false
        click("180p")
        waitUntil { frames(); state.playerUiState == PlayerUiState.FULL_SCREEN }
        compose.mainClock.autoAdvance = true
        assertEquals("180p", state.currentQuality)
        // Exactly one track override exists, and its single chosen track has a height of 180.
        val override = state.defaultTrackSelector!!.parameters.overrides.values.single()
        assertEquals(180, override.mediaTrackGroup.getFormat(override.trackIndices.single()).height)

        back()
        // Back leaves full screen, and the activity returns to portrait.
        waitFor { activity.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT }
    }

    @Test
    fun aGuestSharesAndIsSentToLoginToLikeCommentOrKeepPlaylists() {
        open("طلوع", "c1")
        showControls()
        control(play).performClick()
        control(share).performClick()
        // Sharing starts a chooser wrapping an ACTION_SEND intent whose text ends with the
        // content's /v/c1 path.
        val chooser = shadowOf(compose.activity.application).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("/v/c1"))

        // For a guest, like, the playlist button and sending a comment each lead to the same login
        // prompt text. Back returns to the player in between.
        control(like).performClick()
        waitForText("شماره‌ی موبایل خود را وارد کنید")
        back()
        showControls()
        control(playlist).performClick()
        waitForText("شماره‌ی موبایل خود را وارد کنید")
        back()
        waitForText("نظرات")
        click("نظرات")
        waitForText("علی | ")
        // The first node with a SetText action is the comment field.
        compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsActions.SetText))[0].performTextInput("سلام")
        click("ارسال")
        waitForText("شماره‌ی موبایل خود را وارد کنید")
    }

    @Test
    fun thePlaylistSheetAndSimilarVideosPlayTheChosenOneAndTheArtistRowOpensTheArtist() {
        // The video is opened from a list reached from the home screen, so the player is given
        // that list.
        waitForText("بهترین‌های پاپ")
        click("بیشتر")
        open("باران بهاری", "c2")
        showControls()
        control(play).performClick()
        click("بیشتر بخوانید")
        waitForText("کمتر")

        // onLast picks the latest node with c2's title, not the player's own title line.
        compose.onAllNodesWithText("باران بهاری", useUnmergedTree = true).onLast().performClick()
        click("شب‌های تهران")
        waitPlaying("c3")
        click("جاده")
        waitPlaying("c4")

        click("کیان مهر")
        waitForText("آهنگساز و خواننده‌ی پاپ و راک.")
    }

    @Test
    fun leavingThePlayerKeepsItPlayingInTheServiceAndTheHomeScreenOffersIt() {
        open("طلوع", "c1")
        val app = compose.activity.application
        var service: MediaPlaybackService? = null
        // The binding reads the playing pair and the foreground notification once the activity is
        // stopped.
        app.bindService(Intent(app, MediaPlaybackService::class.java), object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
                service = (binder as MediaPlaybackService.LocalBinder).getService()
            }
            override fun onServiceDisconnected(name: ComponentName?) = Unit
        }, 0)
        // CREATED stops the activity. The service still reports c1 as the content playing.
        compose.activityRule.scenario.moveToState(Lifecycle.State.CREATED)
        waitUntil { service?.getPairedCurrentlyPlayingContent() == ("c1" to "") }
        val notification = shadowOf(service).lastForegroundNotification

        // Launching the notification's saved intent opens a second MainActivity, whose player
        // reaches c1. use closes that scenario afterwards.
        ActivityScenario.launch<MainActivity>(shadowOf(notification.contentIntent).savedIntent).use { scenario ->
            lateinit var other: MainActivity
            scenario.onActivity { other = it }
            waitFor { playerIn(other).content?.id == "c1" }
        }
    }
}

/** The phone player's jobs for a logged-in user. */
class MobilePlayerUserJobsTest : PhonePlayerTest("09120000301") {
    /**
     * The stub server's user for the login token. The !! fails if no login happened.
     */
    private val me get() = server.userOf(token!!)!!

    @Test
    fun aUserLikesTheVideoAndWritesAComment() {
        open("طلوع", "c1")
        // The wish is read before pressing, so the test holds whichever way the like starts.
        val liked = server.data.wished(me, "contents", "c1")
        showControls()
        control(play).performClick()
        control(like).performClick()
        waitFor { server.data.wished(me, "contents", "c1") != liked && state.isLiked != liked }

        click("نظرات")
        // nanoTime makes the text unique, so the server check below matches only this comment.
        val text = "نظر آزمون ${System.nanoTime()}"
        compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsActions.SetText))[0].performTextInput(text)
        click("ارسال")
        waitUntil { server.data.comments.any { it.text == text && it.user == me.id && it.content == "c1" } }
        // Once in the list, beside the field that still holds it.
        waitFor { compose.onAllNodesWithText(text, useUnmergedTree = true).fetchSemanticsNodes().size == 2 }
    }

    @Test
    fun theUserPlaylistsToggleTheVideoAndANewOneHoldsIt() {
        // Playlist a holds c1 and b holds c2. mine keeps the server's order, and the checkbox
        // indices assume the sheet lists the user's playlists in that order, with no other
        // toggleables before them.
        val a = server.data.createPlaylist(me, "صبحگاهی", server.data.findContent("c1"))
        val b = server.data.createPlaylist(me, "شبانه", server.data.findContent("c2"))
        val mine = server.data.userPlaylists.filter { it.owner == me.id }
        open("طلوع", "c1")
        showControls()
        control(play).performClick()
        control(playlist).performClick()
        waitForText(b.title)
        val boxes = compose.onAllNodes(isToggleable(), useUnmergedTree = true)
        boxes[mine.indexOf(a)].assertIsOn()
        boxes[mine.indexOf(b)].assertIsOff()

        // Checking b adds c1 to it, and unchecking a removes c1. The checkboxes follow both
        // changes.
        click(b.title)
        waitUntil { "c1" in b.contents }
        click(a.title)
        waitUntil { "c1" !in a.contents }
        boxes[mine.indexOf(a)].assertIsOff()
        boxes[mine.indexOf(b)].assertIsOn()

        clickOpeningDialog("افزودن به پلی‌لیست")
        // The dialog's text is set by calling the field's SetText action directly, because normal
        // input does not reach that window here.
        inDialog { nodes -> nodes.first { SemanticsActions.SetText in it.config }.config[SemanticsActions.SetText].action!!(AnnotatedString("تازه")) }
        inDialog { nodes -> nodes.first { it.config.getOrNull(SemanticsProperties.Text)?.firstOrNull()?.text == "ارسال" }.config[SemanticsActions.OnClick].action!!() }
        // The server holds a new playlist of this user with the given title and c1 as its only
        // content.
        waitUntil { server.data.userPlaylists.any { it.owner == me.id && it.title == "تازه" && it.contents == listOf("c1") } }
        closeDialog()
        // After the dialog closes, the new playlist's title appears in the sheet.
        waitForText("تازه")
    }
}
