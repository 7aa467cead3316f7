/*
 * Checks the bottom tabs: the app opens with Peg selected and showing its Solana total, and each
 * tab in turn shows a line only its screen has, ending back on Peg.
 */
package com.sellero.app

import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import org.junit.Test

class AppShellTest : AppTest() {
    @Test
    fun startsOnPegAndEveryTabShowsItsScreen() {
        waitForText("Total on Solana")
        rule.onNode(hasText("Peg") and hasClickAction()).assertIsSelected()
        tab("Flows")
        waitForText("Inflow leaders 24h")
        tab("Search")
        waitForText("Search the stablecoin universe")
        tab("Me")
        waitForText("Open watchlist")
        tab("Peg")
        waitForText("Total on Solana")
    }
}
