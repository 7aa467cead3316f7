/*
 * Drives the Peg board, the Flows tab and the token detail against the stub backend.
 * TestBackend.down() and up() switch the app's API address between a port where nothing listens
 * and the stub, first forcing a failure and then clearing it.
 */
package com.sellero.app

import android.app.Application
import android.content.Intent
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class PegBoardTest : AppTest() {
    @Test
    fun boardShowsSummaryAndRowsFromTheBackend() {
        waitForText("USDC")
        // Seven rows with a mint out of eight tracked, matching the stub's boardCount and
        // trackedCount, and the summed Solana circulation.
        rule.onNodeWithText("7 on the board · 8 tracked").assertIsDisplayed()
        rule.onNodeWithText("$8.95B on Solana").assertIsDisplayed()
        rule.onNodeWithText("$0.9910").assertIsDisplayed()
        rule.onNodeWithText("WATCH").assertIsDisplayed()
        rule.onNodeWithText("as tracked by DefiLlama").assertIsDisplayed()
        rule.onNodeWithText("OFF PEG").assertIsDisplayed()
    }

    @Test
    fun failedRefreshShowsErrorAndRetryLoadsAgain() {
        waitForText("USDC")
        TestBackend.down()
        // A downward swipe on the scrollable list starts a refresh; with the backend down it
        // fails, and the error with Retry takes the rows' place.
        rule.onNode(hasScrollAction()).performTouchInput { swipeDown() }
        waitForText("Retry")
        TestBackend.up()
        rule.onNodeWithText("Retry").performClick()
        waitForText("USDC")
    }

    @Test
    fun flowsShowsSectionsAndRetriesAfterAFailure() {
        TestBackend.down()
        tab("Flows")
        waitForText("Retry")
        TestBackend.up()
        rule.onNodeWithText("Retry").performClick()
        waitForText("Inflow leaders 24h")
        rule.onNodeWithText("Outflow watch 24h").assertIsDisplayed()
        rule.onNodeWithText("Depeg watch").assertIsDisplayed()
        rule.onNodeWithText("Rising on Solana 30d").assertIsDisplayed()
        // USDC can appear in more than one section, so the first match is taken.
        rule.onAllNodesWithText("USDC")[0].performClick()
        waitForText("Market cap", substring = true)
    }

    @Test
    fun tokenDetailShowsIssuerAndLinksAndBackRestoresTheTab() {
        openFromBoard("USDC")
        rule.onNodeWithText("USD Coin").assertIsDisplayed()
        waitForText("Verified businesses mint and redeem 1:1 against US dollars.")
        click("@usdc")
        // The X handle opens through an ACTION_VIEW intent, which Robolectric records instead of
        // launching.
        val started = shadowOf(ApplicationProvider.getApplicationContext<Application>()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals("https://x.com/usdc", started.dataString)

        // With checkActivities(true), startActivity throws for an intent nothing resolves, which
        // forces the toast fallback.
        shadowOf(ApplicationProvider.getApplicationContext<Application>()).checkActivities(true)
        click("@usdc")
        assertEquals("No app found to open this link", ShadowToast.getTextOfLatestToast())

        // Back from the detail must land on the Peg tab it was opened from.
        rule.runOnIdle { rule.activity.onBackPressedDispatcher.onBackPressed() }
        waitForText("Total on Solana")

        // PAI's issuer has no X handle, website or mint/redeem text (JSON null).
        openFromBoard("PAI")
        waitForText("Collateralised debt position stablecoin", substring = true)
        // JSON nulls must not reach the screen as the text null or as a handle @null.
        rule.onAllNodesWithText("null").assertCountEquals(0)
        rule.onAllNodesWithText("@null").assertCountEquals(0)
    }
}
