/*
 * Checks two navigation rules: which routes hide the menu, and how a content id is taken from its
 * argument.
 */
package com.torlatro.android.app.navigation

import com.torlatro.android.app.navigation.core.TorlatroScreens
import com.torlatro.android.app.navigation.core.getOptions
import com.torlatro.android.app.navigation.model.NavArgContent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class NavigationRulesTest {

    @Test
    fun menuIsHiddenOnlyOnThePlayerAndUnknownRoutesGetHomeOptions() {
        // Only the content (player) route hides the menu. The artist route keeps it visible.
        assertFalse(getOptions(TorlatroScreens.TorlatroContentScreenRoute.screenRoute).isMenuVisible)
        assertTrue(getOptions(TorlatroScreens.TorlatroArtistScreenRoute.screenRoute).isMenuVisible)
        // "?x" turns the route into one that matches no screen, so it gets the home screen's
        // options.
        assertEquals(
            TorlatroScreens.TorlatroHomeScreenRoute.options,
            getOptions(TorlatroScreens.TorlatroContentScreenRoute.screenRoute + "?x")
        )
    }

    @Test
    fun contentIdIsWhatFollowsTheLastEqualsSign() {
        // "watch?v=c1" gives "c1". A value with no "=" is returned whole.
        assertEquals("c1", NavArgContent("watch?v=c1").getContentId())
        assertEquals("c2", NavArgContent("c2").getContentId())
    }
}
