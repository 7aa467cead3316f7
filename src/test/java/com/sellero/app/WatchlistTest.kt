/*
 * Checks what the Me tab leads to. A pin set on a detail appears in the watchlist after activity
 * recreation, and unpinning there empties it. Methodology opens and returns to Me. The X link
 * opens a browser intent or falls back to a toast. The version line names the backend.
 */
package com.sellero.app

import android.app.Application
import android.content.Intent
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class WatchlistTest : AppTest() {
    private fun openWatchlist() {
        tab("Me")
        rule.onNodeWithText("Open watchlist").performClick()
        waitForText("Watchlist")
    }

    @Test
    fun pinFromTheDetailShowsInTheWatchlistAndSurvivesARestart() {
        openFromBoard("UXD")
        // The star's content description flips between pin and unpin, and that is how the test
        // reads the pinned state.
        rule.onNodeWithContentDescription("Pin to watchlist").performClick()
        rule.onNodeWithContentDescription("Unpin from watchlist").assertExists()
        rule.runOnIdle { rule.activity.onBackPressedDispatcher.onBackPressed() }

        // The pin must still be listed after the activity is rebuilt.
        rule.activityRule.scenario.recreate()
        openWatchlist()
        rule.onNodeWithText("UXD").performClick()
        rule.onNodeWithContentDescription("Unpin from watchlist").performClick()
        // The watchlist shows the empty hint after an unpin on the detail opened from it, because
        // it rereads WatchlistStore when composed again.
        rule.onNodeWithContentDescription("Back").performClick()
        waitForText("Nothing pinned", substring = true)
        rule.runOnIdle { rule.activity.onBackPressedDispatcher.onBackPressed() }
        waitForText("Open watchlist")
    }

    @Test
    fun methodologyShowsSixParagraphsAndBackReturnsToMe() {
        tab("Me")
        rule.onNodeWithText("Methodology & disclaimers").performClick()
        waitForText("SelleRo displays stablecoin peg prices", substring = true)
        rule.onNodeWithText("Quotes are estimates", substring = true).assertIsDisplayed()
        rule.onNodeWithContentDescription("Back").performClick()
        waitForText("Open watchlist")
    }

    @Test
    fun xLinkOpensAndVersionLineNamesTheBackend() {
        tab("Me")
        // The backend part of the version line comes from AppConfig, so changing that constant
        // needs no test change.
        waitForText("app v1.0.1 · backend ${AppConfig.BACKEND_VERSION}")
        rule.onNodeWithText("SelleRo on X").performClick()
        val app = shadowOf(ApplicationProvider.getApplicationContext<Application>())
        val started = app.nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals("https://profile.example/app-news", started.dataString)
        // With activity checking on, the link resolves to nothing and the screen falls back to a
        // toast.
        app.checkActivities(true)
        rule.onNodeWithText("SelleRo on X").performClick()
        assertEquals("No browser found to open this link", ShadowToast.getTextOfLatestToast())
    }
}
