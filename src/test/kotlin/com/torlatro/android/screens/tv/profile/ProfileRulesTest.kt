/*
 * Exercises ProfileRepository and two ProfileViewModel classes against one StubServer shared by
 * the whole class, with a fresh Koin graph per test. The tests cover the token, which is stored
 * only from a successful answer, and the state checkUserLogin reaches with and without a stored
 * token. They also cover a profile that fails to load for an unknown token, and the phone form
 * from number to code to logout. Waits use the same polling of the Robolectric main looper against
 * a 15 s wall-clock limit.
 */
package com.torlatro.android.screens.tv.profile

import android.app.Application
import android.os.Looper
import com.torlatro.android.base.BaseUiState
import com.torlatro.android.helper.SharedPrefHelper
import com.torlatro.android.helper.sharedPrefHelperModule
import com.torlatro.android.network.TorlatroResult
import com.torlatro.android.network.di.networkModule
import com.torlatro.android.network.models.AuthTokenResponse
import com.torlatro.android.network.models.VerifyCodeRequest
import com.torlatro.android.network.repository.ProfileRepository
import com.torlatro.android.network.repository.di.repositoryModule
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.GlobalContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubserver.StubServer
import java.util.concurrent.TimeUnit

/** The login rules: where the token is stored from, what checkUserLogin reads, the phone form's state. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ProfileRulesTest {

    companion object {
        /**
         * Started lazily on the first setUp and then shared by every test; nothing here stops it.
         */
        val server: StubServer by lazy { StubServer.start() }
        const val PHONE = "09120000002"
    }

    private lateinit var repository: ProfileRepository
    private lateinit var prefs: SharedPrefHelper

    @Before
    fun setUp() {
        // Set before startKoin, so the graph is built with the server's address in place.
        System.setProperty("torlatro.baseUrl", server.baseUrl)
        startKoin {
            androidContext(RuntimeEnvironment.getApplication())
            modules(sharedPrefHelperModule, networkModule, repositoryModule)
        }
        repository = GlobalContext.get().get()
        prefs = GlobalContext.get().get()
    }

    @After
    fun tearDown() = stopKoin()

    /**
     * Null while nothing is stored under "AuthTokenResponse".
     */
    private fun storedToken() = prefs.getObject("AuthTokenResponse", AuthTokenResponse::class.java)

    /**
     * Gives null instead of a failed cast while the state isn't SuccessUiState, so waits can poll
     * it.
     */
    private fun ProfileViewModel.state() = (uiState.value as? BaseUiState.SuccessUiState)?.state

    private fun waitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS)
            Thread.sleep(10)
        }
    }

    @Test
    fun tokenIsStoredOnlyFromASuccessfulAnswer() = runBlocking {
        val qr = (repository.generateQrCode() as TorlatroResult.Success).data
        // A QR code that has not been approved fails validation.
        assertTrue(repository.validateQrCode(qr) is TorlatroResult.Error)
        val formId = (repository.sendVerificationCode(PHONE) as TorlatroResult.Success).data.formId
        assertTrue(repository.verifyCode(VerifyCodeRequest(formId, "0", PHONE)) is TorlatroResult.Error)
        // Neither failure stored a token.
        assertNull(storedToken())

        server.approveQr(qr.id)
        val token = (repository.validateQrCode(qr) as TorlatroResult.Success).data
        // After approval, validation succeeds and stores exactly the token it returned;
        // getAuthToken then reads the same token back.
        assertEquals(token, storedToken())
        assertEquals(token.token, (repository.getAuthToken() as TorlatroResult.Success).data?.token)
    }

    @Test
    fun checkUserLoginFollowsTheStoredToken() {
        val guest = ProfileViewModel(repository)
        guest.checkUserLogin(isMobile = true)
        // Waits for any success state; with no token stored, the guest lands on the phone-number
        // step.
        waitUntil { guest.state() != null }
        assertEquals(ProfileState.PHONE_NUMBER, guest.state()!!.state)
        assertEquals(false, guest.state()!!.isUserLoggedIn)

        // A token the server issued for PHONE is saved before the second model is built, so
        // checkUserLogin finds a logged-in user.
        prefs.saveObject("AuthTokenResponse", AuthTokenResponse(server.issueToken(PHONE), 3600))
        val user = ProfileViewModel(repository)
        user.checkUserLogin(isMobile = true)
        // The wait is for the loaded profile, not just the LOGGED_IN step.
        waitUntil { user.state()?.profile != null }
        assertEquals(ProfileState.LOGGED_IN, user.state()!!.state)
        assertEquals("علی", user.state()!!.profile!!.user?.title)
    }

    @Test
    fun aProfileThatFailsToLoadEndsTheLoadingState() {
        // The server refuses the token and the app forgets it.
        prefs.saveObject("AuthTokenResponse", AuthTokenResponse("unknown-token", 3600))
        val model = ProfileViewModel(repository)
        model.checkUserLogin()
        // The TV model drops the rejected token, and its state settles at LOGGED_IN.
        waitUntil { storedToken() == null && model.state()?.state == ProfileState.LOGGED_IN }
        // The token is saved again because the first model removed it. The model from the other
        // profile package ends in ErrorUiState instead.
        prefs.saveObject("AuthTokenResponse", AuthTokenResponse("unknown-token", 3600))
        val other = com.torlatro.android.screens.profile.ProfileViewModel(repository)
        other.checkUserLogin()
        waitUntil { other.uiState.value is BaseUiState.ErrorUiState }
    }

    @Test
    fun phoneFormSendsTheNumberKeepsTheCodeStepOnAWrongCodeAndLogoutForgetsTheToken() {
        val model = ProfileViewModel(repository)
        model.onPhoneNumberTextFieldChanged(PHONE)
        model.sendOtp()
        // isLoading turns true at once and goes back to false when the OTP step is reached.
        assertEquals(true, model.state()!!.isLoading)
        waitUntil { model.state()!!.state == ProfileState.OTP }
        assertEquals(false, model.state()!!.isLoading)

        model.onOtpChanged("0")
        model.verifyCode()
        // A wrong code ends in ErrorUiState and stores no token.
        waitUntil { model.uiState.value is BaseUiState.ErrorUiState }
        assertNull(storedToken())

        model.onOtpChanged(server.lastCode(PHONE)!!)
        // Typing a new code brings the success state back, still at the OTP step and not loading;
        // otherwise state()!! would throw.
        assertEquals(ProfileState.OTP, model.state()!!.state)
        assertEquals(false, model.state()!!.isLoading)
        model.verifyCode()
        waitUntil { model.state()?.profile != null }
        assertEquals(false, model.state()!!.isLoading)
        // The stored token maps to PHONE on the server.
        assertEquals(server.userOf(storedToken()!!.token)?.phone, PHONE)

        model.onLogout()
        // Logout returns to the phone-number step and deletes the stored token.
        waitUntil { model.state()!!.state == ProfileState.PHONE_NUMBER }
        assertNull(storedToken())
    }
}
