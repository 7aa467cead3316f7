package com.sellero.app

import android.content.ClipboardManager
import android.content.Context
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class WalletTest : AppTest() {
    private fun signIn() {
        tab("Me")
        rule.onNodeWithText("Connect wallet").performClick()
        rule.onNodeWithText("Sign in").performClick()
    }

    @Test
    fun signInWithoutAWalletAppShowsTheHint() {
        signIn()
        // The hint and the adapter's raw message must both be on screen.
        waitForText("No wallet found. Install", substring = true)
        rule.onNodeWithText("No wallet found: no Mobile Wallet Adapter wallet is installed").assertExists()
        rule.runOnIdle { rule.activity.onBackPressedDispatcher.onBackPressed() }
        waitForText("Open watchlist")
    }

    @Test
    fun connectedWalletShowsBalanceCopiesAndSurvivesRecreation() {
        installWallet()
        signIn()
        waitForText("Connecting wallet")
        // After the cancel there must be exactly one text mentioning cancel, so the Cancel button
        // must be gone and no connected state shown.
        click("Cancel")
        rule.mainClock.advanceTimeBy(2_000)
        waitForText("Wallet connection canceled")
        rule.onNodeWithText("Wallet connected").assertDoesNotExist()
        rule.onAllNodesWithText("cancel", substring = true, ignoreCase = true).assertCountEquals(1)
        click("Sign in")
        waitForText("Wallet connected")
        rule.onNodeWithText("EbXT...8oM6").assertExists()
        rule.onNodeWithText("Done").performClick()
        waitForText("2.5000 SOL")
        rule.onNodeWithText("Stand-in wallet").assertExists()

        rule.onNodeWithContentDescription("Copy address").performClick()
        val clipboard = rule.activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(walletAddress, clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals("Address copied", ShadowToast.getTextOfLatestToast())

        // Recreation rebuilds the activity, so the connection has to come back through
        // WalletController.load() and the stored keys, with no new sign-in.
        rule.activityRule.scenario.recreate()
        tab("Me")
        waitForText("2.5000 SOL")
        rule.onNodeWithContentDescription("Disconnect wallet").performClick()
        waitForText("Connect your wallet")
    }

    @Test
    fun balanceFailureSaysUnavailable() {
        installWallet()
        signIn()
        waitForText("Wallet connected")
        // Down after connecting but before Done, so only the balance fetch fails.
        TestBackend.down()
        rule.onNodeWithText("Done").performClick()
        waitForText("SOL balance unavailable")
    }
}
