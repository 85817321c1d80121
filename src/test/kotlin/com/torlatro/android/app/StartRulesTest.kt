/*
 * Tests the app's HTTP client and its start: a stored token is sent with requests and dropped when
 * the server answers 401, and starting the app logs one "Open App" event. The tests take the
 * client and the preference helper from the Koin context that the application Robolectric creates
 * has already started. Each test ends by stopping that context.
 */
package com.torlatro.android.app

import com.torlatro.android.AppTest
import com.torlatro.android.helper.SharedPrefHelper
import com.torlatro.android.network.models.AuthTokenResponse
import io.appmetrica.analytics.AppMetrica
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner

/** The rules the start rests on: the auth header and its 401 handling, the open-app event. */
@RunWith(RobolectricTestRunner::class)
class StartRulesTest {

    /**
     * This stops Koin so that the next test's application can start a fresh context.
     */
    @After
    fun tearDown() = stopKoin()

    /**
     * The request goes through the app's own OkHttpClient, so the auth header and the 401 handling
     * under test are on the path. The response is closed after its code is read.
     */
    private fun profileStatus(): Int {
        val client = GlobalContext.get().get<OkHttpClient>()
        return client.newCall(Request.Builder().url(AppTest.server.baseUrl + "api/profile").build())
            .execute().use { it.code }
    }

    @Test
    fun storedTokenIsSentAndAnUnknownOneIsForgottenOn401() {
        val prefs = GlobalContext.get().get<SharedPrefHelper>()
        // The server issued this token, so it knows it.
        prefs.saveObject("AuthTokenResponse", AuthTokenResponse(AppTest.server.issueToken("09120000001"), 3600))
        // A 200 shows that the stored token reached the server.
        assertEquals(200, profileStatus())
        assertNotNull(prefs.getObject("AuthTokenResponse", AuthTokenResponse::class.java))

        // The server never issued this token, so it answers 401. The stored entry must be gone
        // afterwards.
        prefs.saveObject("AuthTokenResponse", AuthTokenResponse("unknown", 3600))
        assertEquals(401, profileStatus())
        assertNull(prefs.getObject("AuthTokenResponse", AuthTokenResponse::class.java))
    }

    /**
     * This stops the context the test's application started, then counts the "Open App" events
     * logged by one fresh onCreate.
     */
    @Test
    fun appLogsOpenAppOncePerProcess() {
        val before = AppMetrica.events.count { it.first == "Open App" }
        stopKoin()
        App().onCreate()
        assertEquals(before + 1, AppMetrica.events.count { it.first == "Open App" })
    }
}
