package com.torlatro.android.screens.tv.home

import android.content.Intent
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import com.torlatro.android.AppTest
import com.torlatro.android.MainActivity
import com.torlatro.android.R
import org.junit.Test

/** The phone started from a link to a playlist. */
class HomeDeeplinkTest : AppTest(tv = false) {
    private val playlist get() = server.data.playlists.last()

    override val launchIntent: Intent
        get() = Intent(Intent.ACTION_VIEW, Uri.parse("${server.baseUrl}playlists/${playlist.channelId}"))
            .setClass(ApplicationProvider.getApplicationContext(), MainActivity::class.java)

    @Test
    fun linkOpensItsScreenOnceHomeIsUp() {
        val follow = compose.activity.getString(R.string.follow_label)
        waitUntil { screenTexts().let { follow in it && playlist.name in it } }
    }
}
