/*
 * Exercises the trade card on a token detail. Connecting without a wallet app shows the adapter's
 * error and leaves the button usable. Get quote stays disabled until the amount is a positive
 * number. A quote then Swap ends in Submitted once the wallet has signed, and a failed swap can be
 * retried.
 */
package com.sellero.app

import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextReplacement
import org.junit.Test

class TradeTest : AppTest() {
    /**
     * onNode needs exactly one editable field on screen, and the replacement overwrites the
     * amount.
     */
    private fun amount(value: String) = rule.onNode(hasSetTextAction()).performTextReplacement(value)

    private fun connectFromDetail() {
        // The wallet must be installed before the click so the association intent resolves;
        // without it connect ends in No wallet found, as the first test checks.
        installWallet()
        openFromBoard("USDT")
        click("Connect wallet to trade")
        waitForText("Get quote")
    }

    @Test
    fun connectFromTheDetailWithoutAWalletShowsTheError() {
        openFromBoard("USDT")
        click("Connect wallet to trade")
        waitForText("No wallet found", substring = true)
        rule.onNodeWithText("Connect wallet to trade").assertIsEnabled()
    }

    @Test
    fun quoteNeedsAPositiveAmount() {
        connectFromDetail()
        rule.onNodeWithText("Get quote").assertIsNotEnabled()
        amount("abc")
        rule.onNodeWithText("Get quote").assertIsNotEnabled()
        // Zero and negative amounts are rejected just like text that isn't a number.
        amount("0")
        rule.onNodeWithText("Get quote").assertIsNotEnabled()
        amount("-1")
        rule.onNodeWithText("Get quote").assertIsNotEnabled()
    }

    @Test
    fun buyQuotesThenSwapIsSubmittedWithTheWalletSignature() {
        connectFromDetail()
        amount("1")
        click("Get quote")
        waitForText("Estimated output", substring = true)
        rule.onNodeWithText("Price impact", substring = true).assertExists()
        click("Swap")
        waitForText("Submitted")
    }

    @Test
    fun sellFailureShowsTheMessageAndTheCardStaysUsable() {
        connectFromDetail()
        click("Sell")
        amount("100")
        click("Get quote")
        waitForText("Estimated output", substring = true)
        rule.onNodeWithText("SOL", substring = true).assertExists()
        // Down between the quote and the swap: the quote stays, the swap fails with the refused
        // connection's message, and Swap works again after up().
        TestBackend.down()
        click("Swap")
        waitForText("Connection refused", substring = true)
        TestBackend.up()
        click("Swap")
        waitForText("Submitted")
    }
}
