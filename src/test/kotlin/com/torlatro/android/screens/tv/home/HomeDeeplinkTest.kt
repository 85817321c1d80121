/*
 * Starts the phone app from a web link to the last playlist and waits for that playlist's screen.
 * The launch intent is resolved the way Android resolves a tapped link, so the test also checks
 * that the manifest routes such links to MainActivity.
 */
package com.torlatro.android.screens.tv.home

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import com.torlatro.android.AppTest
import com.torlatro.android.MainActivity
import com.torlatro.android.R
import org.junit.Assert.assertEquals
import org.junit.Test

/** The phone started from a link to a playlist. */
class HomeDeeplinkTest : AppTest(tv = false) {
    /**
     * This is a getter, so every read sees the server's current playlist list.
     */
    private val playlist get() = server.data.playlists.last()

    /** A tapped link names no class: Android picks the activity whose intent-filter takes it. */
    override val launchIntent: Intent
        get() {
            // BROWSABLE is the category that links opened from a browser carry. Intent-filters
            // must accept it to receive them.
            val link = Intent(Intent.ACTION_VIEW, Uri.parse("https://videos.example/playlists/${playlist.channelId}"))
                .addCategory(Intent.CATEGORY_BROWSABLE)
            // single() fails if no activity, or more than one, accepts the link.
            val target = ApplicationProvider.getApplicationContext<Context>().packageManager
                .queryIntentActivities(link, PackageManager.MATCH_DEFAULT_ONLY).single().activityInfo
            assertEquals(MainActivity::class.java.name, target.name)
            // Naming the resolved class makes the intent explicit, so the test launches exactly
            // the activity Android chose.
            return link.setClassName(target.packageName, target.name)
        }

    @Test
    fun linkOpensItsScreenOnceHomeIsUp() {
        // Both the follow label and the playlist's name must be on screen for the playlist screen
        // to count as shown.
        val follow = compose.activity.getString(R.string.follow_label)
        waitUntil { screenTexts().let { follow in it && playlist.name in it } }
    }
}
