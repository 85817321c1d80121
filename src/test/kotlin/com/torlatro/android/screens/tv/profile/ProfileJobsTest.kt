/*
 * Runs the whole app through AppTest in TV and phone form and logs in against a StubServer. The TV
 * test seeds one user's favourites and a playlist, then opens the profile with the D-pad. It
 * decodes the QR code from a render of the window and approves it over HTTP as a phone would. It
 * then opens each profile card and comes back with Back. The phone tests log in with an SMS code,
 * cover the wrong-code and change-number branches, and log out. They also check the return to a
 * playlist after a follow sent the guest to log in, and a code delivered through a simulated SMS
 * Retriever consent flow after the activity was backgrounded.
 */
@file:OptIn(ExperimentalTestApi::class)

package com.torlatro.android.screens.tv.profile

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.KeyEvent
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.pressKey
import androidx.lifecycle.Lifecycle
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.torlatro.android.AppTest
import com.torlatro.android.R
import com.torlatro.android.settle
import com.torlatro.android.helper.SharedPrefHelper
import com.torlatro.android.network.models.AuthTokenResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.net.HttpURLConnection
import java.net.URL

/**
 * Reads the string from the activity, so it matches the text the app renders.
 */
private fun AppTest.text(id: Int) = compose.activity.getString(id)

/**
 * Null while no token is saved under "AuthTokenResponse".
 */
private fun AppTest.storedToken() = GlobalContext.get().get<SharedPrefHelper>()
    .getObject("AuthTokenResponse", AuthTokenResponse::class.java)?.token

/** The TV's login by QR code and the profile it then shows. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TvProfileJobsTest : AppTest(tv = true) {

    /**
     * The rail item's label, matched as exact text.
     */
    private val menuProfile = "پروفایل کاربر"

    /**
     * Back is sent as a key down and up through the activity on the UI thread, as a remote would
     * send it.
     */
    private fun pressBack() = compose.runOnUiThread {
        compose.activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        compose.activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
    }

    /** The text of the QR code drawn on screen, or null while there is none. */
    private fun drawnQrCode(): String? {
        // onActivity runs the block before it returns, so text holds the decoded result
        // afterwards.
        var text: String? = null
        compose.activityRule.scenario.onActivity { activity ->
            val view = activity.window.decorView
            // The class's native graphics mode makes this draw produce real pixels that ZXing can
            // read.
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            val pixels = IntArray(bitmap.width * bitmap.height)
            bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
            val image = BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels)))
            // decode throws when no code is found; runCatching turns that into null so the caller
            // can keep polling.
            text = runCatching { QRCodeReader().decode(image, mapOf(DecodeHintType.TRY_HARDER to true)).text }.getOrNull()
        }
        return text
    }

    @Test
    fun guestLogsInByQrCodeAndSeesTheProfile() {
        val phone = "09125550101"
        val token = server.issueToken(phone)
        // issueToken logs the phone in on the server; userOf maps the token back to that user.
        val user = server.userOf(token)!!
        // One favourite of each of the four kinds plus a playlist holding c3 give the profile the
        // cards the loop at the end opens.
        synchronized(server) {
            server.data.toggle(user, "contents", "c1")
            server.data.toggle(user, "channels", "rock-nights")
            server.data.toggle(user, "categories", "2")
            server.data.toggle(user, "artists", "ostad-nava")
            server.data.createPlaylist(user, "لیست من", server.data.findContent("c3"))
        }
        // The first home item's name shows that the home screen has loaded.
        waitForText(server.data.homeItems.first().name)
        // Into the menu, down to its profile item, OK. Focus given through semantics leaves the
        // rail with no highlight, so it takes three downs; OK is the rail's click.
        val menu = compose.onNode(hasClickAction() and hasText(menuProfile))
        menu.performSemanticsAction(SemanticsActions.RequestFocus)
        repeat(3) { menu.performKeyInput { pressKey(Key.DirectionDown) } }
        menu.performClick()
        waitForText(text(R.string.scan_qr_code_label))
        // While the QR login is shown, the profile item is gone from the screen.
        assertTrue(menuProfile !in screenTexts())
        var url: String? = null
        // Redraws and decodes until a code appears, keeping its text in url.
        waitUntil { drawnQrCode()?.also { url = it } != null }
        // The URL is passed as the failure message.
        assertTrue(url!!, url!!.startsWith(server.baseUrl + "app/approve-qr/"))

        // The phone that scans the code opens its URL as its logged-in user.
        val approve = URL(url).openConnection() as HttpURLConnection
        approve.setRequestProperty("Authorization", "Bearer $token")
        // Reading responseCode sends the request; 200 means the server accepted the approval.
        assertEquals(200, approve.responseCode)

        // The user's name appears once the TV has picked up the approval and loaded the profile.
        waitForText(user.name)
        // The token the TV stored belongs to the phone that approved the code.
        assertEquals(phone, server.userOf(storedToken()!!)!!.phone)
        assertTrue(menuProfile in screenTexts())
        // Each card opens its screen (shown by a text of that screen only); Back returns here.
        val titles = listOf(R.string.my_favorites_title, R.string.my_playlist_title, R.string.my_category_title, R.string.my_artists_title).map(::text)
        // Each card is paired with a text shown only on the screen it opens. For the channel card,
        // that text is the remove label.
        mapOf(
            "طلوع" to "طلوع - سارا راد", "شب‌های راک" to text(R.string.remove), "لیست من" to "شب‌های تهران",
            "سنتی" to "گلچین سنتی", "استاد نوا" to "نوازنده‌ی نی"
        ).forEach { (card, shown) ->
            compose.onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(hasText(card))
            compose.onNode(hasClickAction() and hasText(card)).performClick()
            // Waiting for the titles to go first keeps the next check from matching text that is
            // still on the profile.
            waitUntil { screenTexts().none { it in titles } }
            waitForText(shown)
            pressBack()
            waitUntil { screenTexts().any { it in titles } }
        }
    }
}

/** The phone's login by SMS code, its wrong-code and change-number branches, logout and the return after login. */
class PhoneProfileJobsTest : AppTest(tv = false) {

    private fun openProfileTab() {
        // The bottom bar's third icon (no text on it).
        val root = compose.onRoot().fetchSemanticsNode().boundsInRoot
        val tab = compose.onAllNodes(hasClickAction()).fetchSemanticsNodes()
            .filter { it.boundsInRoot.top > root.bottom * 0.85f }[2]
        // The OnClick action is invoked directly on the UI thread, not through performClick.
        compose.runOnUiThread { tab.config[SemanticsActions.OnClick].action!!.invoke() }
    }

    @Test
    fun guestLogsInWithAnSmsCodeAndLogsOut() {
        val phone = "09125550202"
        waitForText(server.data.homeItems.first().name)
        openProfileTab()
        waitForText(text(R.string.enter_your_phone_number))
        val field = compose.onNode(hasSetTextAction())
        // Ten digits don't request a code; the eleventh does.
        field.performTextInput(phone.dropLast(1))
        compose.onNodeWithText(text(R.string.request_otp_label)).performClick()
        // The request label is still shown, so no code was requested.
        assertTrue(text(R.string.request_otp_label) in screenTexts())
        // The last digit makes eleven, and the same button now moves on to the code step.
        field.performTextInput(phone.takeLast(1))
        compose.onNodeWithText(text(R.string.request_otp_label)).performClick()
        waitForText(text(R.string.enter_otp))
        // The server has recorded a code for this phone.
        assertTrue(server.lastCode(phone) != null)
        field.performTextInput("00000")
        compose.onNodeWithText(text(R.string.submit_label)).performClick()
        // waitForIdle flushes Compose on each round before the latest toast is read.
        waitUntil { compose.waitForIdle(); ShadowToast.getTextOfLatestToast() == text(R.string.error_message) }
        // After the wrong code, the form stays on the code step and no token is stored.
        assertTrue(screenTexts().containsAll(listOf(text(R.string.enter_otp), text(R.string.submit_label))))
        assertNull(storedToken())

        compose.onNodeWithText(text(R.string.change_phone_number)).performClick()
        waitForText(text(R.string.enter_your_phone_number))
        // The number is not typed again: the form kept it after changing back.
        compose.onNodeWithText(text(R.string.request_otp_label)).performClick()
        waitForText(text(R.string.enter_otp))
        // The second request issues a new code, and lastCode returns the latest one.
        field.performTextInput(server.lastCode(phone)!!)
        compose.onNodeWithText(text(R.string.submit_label)).performClick()
        val name = server.data.userFor(phone).name
        waitForText(name)
        assertEquals(phone, server.userOf(storedToken()!!)!!.phone)

        // The logout icon beside the name.
        val nameBounds = compose.onNodeWithText(name).fetchSemanticsNode().boundsInRoot
        // The logout icon is the first clickable node whose vertical centre lies within the name's
        // row.
        val logout = compose.onAllNodes(hasClickAction()).fetchSemanticsNodes()
            .first { it.boundsInRoot.center.y in nameBounds.top..nameBounds.bottom }
        compose.runOnUiThread { logout.config[SemanticsActions.OnClick].action!!.invoke() }
        waitForText(text(R.string.enter_your_phone_number))
        assertNull(storedToken())
    }

    @Test
    fun afterLoginTheAppReturnsToThePlaylistWhoseFollowLedThere() {
        val phone = "09125550303"
        // The server's last playlist is scrolled to on the home screen.
        val playlist = server.data.playlists.last().name
        waitForText(server.data.homeItems.first().name)
        compose.onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(hasText(playlist))
        compose.onNodeWithText(playlist).performClick()
        waitForText(text(R.string.follow_label))
        // Following as a guest leads to the phone login.
        compose.onNodeWithText(text(R.string.follow_label)).performClick()

        waitForText(text(R.string.enter_your_phone_number))
        compose.onNode(hasSetTextAction()).performTextInput(phone)
        compose.onNodeWithText(text(R.string.request_otp_label)).performClick()
        waitForText(text(R.string.enter_otp))
        compose.onNode(hasSetTextAction()).performTextInput(server.lastCode(phone)!!)
        compose.onNodeWithText(text(R.string.submit_label)).performClick()

        // Login is finished once the code step is gone and the playlist's name is back on screen.
        waitUntil { text(R.string.enter_otp) !in screenTexts() && playlist in screenTexts() }
        assertEquals(phone, server.userOf(storedToken()!!)!!.phone)
    }

    @Test
    fun theSmsCodeIsReadAfterTheAppComesBackFromTheBackground() {
        val phone = "09125550404"
        waitForText(server.data.homeItems.first().name)
        openProfileTab()
        waitForText(text(R.string.enter_your_phone_number))
        compose.onNode(hasSetTextAction()).performTextInput(phone)
        compose.onNodeWithText(text(R.string.request_otp_label)).performClick()
        waitForText(text(R.string.enter_otp))
        // Going to CREATED and back to RESUMED takes the activity through the background and back.
        compose.activityRule.scenario.moveToState(Lifecycle.State.CREATED).moveToState(Lifecycle.State.RESUMED)

        // Play services hands the SMS over once the user consents to share it.
        val app = compose.activity.application
        // The app is given the permission that SmsRetriever broadcasts are sent under.
        shadowOf(app).grantPermissions(SmsRetriever.SEND_PERMISSION)
        // A success status with a consent intent is the shape of the user-consent broadcast.
        app.sendBroadcast(Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
            .putExtra(SmsRetriever.EXTRA_STATUS, Status(CommonStatusCodes.SUCCESS))
            .putExtra(SmsRetriever.EXTRA_CONSENT_INTENT, Intent("consent")))
        // Lets the receiver run and start the consent activity before it is looked up.
        settle()
        compose.activityRule.scenario.onActivity {
            // Drains the activities started for a result until one has the "consent" action; first
            // throws if none has.
            val consent = generateSequence { shadowOf(it).nextStartedActivityForResult }.first { it.intent.action == "consent" }
            // Answering RESULT_OK with a message that holds the code lets the app read the code
            // and log in.
            shadowOf(it).receiveResult(consent.intent, Activity.RESULT_OK,
                Intent().putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, "Code: ${server.lastCode(phone)}"))
        }
        waitForText(server.data.userFor(phone).name)
    }
}
