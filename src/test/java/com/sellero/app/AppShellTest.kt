package com.sellero.app

import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppShellTest {
    @get:Rule(order = 0) val backend = TestBackend()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun startsOnPegAndEveryTabShowsItsScreen() {
        rule.waitForText("Total on Solana")
        rule.onNodeWithText("Peg").assertIsSelected()
        rule.onNodeWithText("Flows").performClick()
        rule.waitForText("Inflow leaders 24h")
        rule.onNodeWithText("Search").performClick()
        rule.waitForText("Search the stablecoin universe")
        rule.onNodeWithText("Me").performClick()
        rule.waitForText("Open watchlist")
        rule.onNodeWithText("Peg").performClick()
        rule.waitForText("Total on Solana")
    }
}
