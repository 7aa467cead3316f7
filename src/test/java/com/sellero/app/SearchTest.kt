/*
 * Checks the Search tab against the stub. Stablecoin hits sit above a Pump.fun section of broader
 * token matches, and a failed search offers Retry and reruns the current query. The test expects a
 * stablecoin without a mint to be disabled, tapped results to open their detail, and avatars to
 * show the icon or else a first letter.
 */
package com.sellero.app

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import org.junit.Assert.assertTrue
import org.junit.Test

class SearchTest : AppTest() {
    private fun search(query: String) {
        tab("Search")
        // performTextReplacement replaces the whole field, so each call starts a fresh query
        // rather than appending.
        rule.onNode(hasSetTextAction()).performTextReplacement(query)
    }

    /**
     * Top edge in root coordinates, used to compare the on-screen order of nodes.
     */
    private fun top(text: String) = rule.onNodeWithText(text).fetchSemanticsNode().boundsInRoot.top

    @Test
    fun typingShowsStablecoinsThenBroaderMatches() {
        search("usd")
        waitForText("Broader matches · Pump.fun")
        waitForText("USD Frog", substring = true)
        // The order is checked by bounds: the stablecoin hit, then the broader header, then the
        // token match.
        assertTrue(top("USD Coin") < top("Broader matches · Pump.fun"))
        assertTrue(top("Broader matches · Pump.fun") < rule.onNode(hasText("USD Frog", substring = true)).fetchSemanticsNode().boundsInRoot.top)
    }

    @Test
    fun noMatchFailureRetryAndClear() {
        search("zzzz")
        waitForText("No matches for 'zzzz'")
        TestBackend.down()
        // Appending makes the query zzzzz, and that new search goes to the dead port.
        rule.onNode(hasSetTextAction()).performTextInput("z")
        waitForText("Search failed — check your connection and try again.")
        TestBackend.up()
        rule.onNodeWithText("Retry").performClick()
        // Retry must rerun the current text, zzzzz, not the last query that succeeded.
        waitForText("No matches for 'zzzzz'")
        rule.onNodeWithContentDescription("Clear").performClick()
        waitForText("Search the stablecoin universe")
    }

    @Test
    fun stablecoinWithoutMintIsDisabled() {
        search("First Digital")
        waitForText("FDUSD", substring = true)
        // The test expects FDUSD to come back without a mint, and a row without one cannot be
        // tapped.
        rule.onNode(hasText("FDUSD", substring = true)).assertIsNotEnabled()
    }

    @Test
    fun tappingResultsOpensTheirDetail() {
        search("usdt")
        waitForText("Tether USD", substring = true)
        rule.onNode(hasText("Tether USD", substring = true)).performClick()
        waitForText("Market cap $2310.00M")
        rule.runOnIdle { rule.activity.onBackPressedDispatcher.onBackPressed() }
        search("frog")
        waitForText("USD Frog", substring = true)
        rule.onNode(hasText("USD Frog", substring = true)).performClick()
        waitForText("Market cap", substring = true)
        rule.onNodeWithText("24h volume", substring = true).assertExists()
    }

    @Test
    fun avatarShowsTheImageOrTheFirstLetter() {
        search("usd")
        waitForText("USD Coin", substring = true)
        // USDC's icon comes from the backend: once it loads, the letter gives way to the image.
        rule.waitUntil(10_000) {
            // Waits until no node merges the name with a bare U, meaning the letter fallback has
            // given way to the loaded icon.
            rule.onAllNodes(hasText("USD Coin", substring = true) and hasText("U")).fetchSemanticsNodes().isEmpty()
        }
        rule.onNode(hasText("USD Coin", substring = true) and hasContentDescription("USDC")).assertExists()
        search("solami")
        waitForText("Solami Cat", substring = true)
        // With no image loaded, Solami Cat's card keeps its first letter.
        rule.onNode(hasText("Solami Cat", substring = true) and hasText("S")).assertExists()
    }
}
