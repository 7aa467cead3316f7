/*
 * Checks non-UI rules under Robolectric: StablesApiClient's row parsing with its fallbacks and its
 * cache by mint, payloadObject's unwrapping of a data field, how TokenDetail picks its price, and
 * the number and time formatters shown on the screens.
 */
package com.sellero.app

import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RulesTest {
    /**
     * Base row: each case copies it and changes only the field under test.
     */
    private val row = StableRow(
        id = "x", symbol = "XUSD", name = "X Dollar", pegType = null, pegMechanism = null,
        pegPrice = null, pegDistancePct = null, pegState = PegState.ON_PEG, solanaCirculatingUsd = 5.0,
        change24hUsd = -1.0, change7dUsd = 2.0, change30dUsd = 3.0, tokenMint = "MintX",
        priceUsd = null, liquidityUsd = null, iconUri = null,
    )

    @Test
    fun parseRowFallsBackOnMissingBlankAndNullFields() {
        // An empty symbol, an unrecognised pegState spelling and absent fields each fall back:
        // symbol UNKNOWN, name Unknown, state NO_PRICE and circulation 0.0.
        val parsed = StablesApiClient.parseRow(
            JSONObject("""{"id":"a","symbol":"","pegState":"ON-PEG","tokenMint":null,"iconUri":null,"pegPrice":null}"""),
        )
        assertEquals("UNKNOWN", parsed.symbol)
        assertEquals("Unknown", parsed.name)
        assertEquals(PegState.NO_PRICE, parsed.pegState)
        assertNull(parsed.tokenMint)
        assertNull(parsed.iconUri)
        assertNull(parsed.pegPrice)
        assertEquals(0.0, parsed.solanaCirculatingUsd, 0.0)
        // A row parsed without a mint must not be cached under the empty string.
        assertNull(StablesApiClient.cachedRowForMint(""))
    }

    @Test
    fun everyPegStateSurvivesToJsonAndParseRowAndIsCachedByMint() {
        // toJson and parseRow must round-trip every PegState, and each parse stores the row under
        // its mint for cachedRowForMint.
        PegState.entries.forEach { state ->
            val original = row.copy(pegState = state, tokenMint = "Mint$state")
            assertEquals(original, StablesApiClient.parseRow(original.toJson()))
            assertSame(state, StablesApiClient.cachedRowForMint("Mint$state")!!.pegState)
        }
    }

    @Test
    fun payloadAndTokenDetailRules() {
        assertEquals(1, payloadObject(JSONObject("""{"data":{"n":1}}""")).getInt("n"))
        assertEquals(2, payloadObject(JSONObject("""{"n":2}""")).getInt("n"))
        // priceUsd wins over pegPrice: 0.99 alone gives 0.99, and adding priceUsd 1.01 gives 1.01.
        // A null mint becomes an empty address.
        assertEquals(0.99, row.copy(pegPrice = 0.99).toTokenDetail().price!!, 0.0)
        assertEquals(1.01, row.copy(pegPrice = 0.99, priceUsd = 1.01).toTokenDetail().price!!, 0.0)
        assertEquals("", row.copy(tokenMint = null).toTokenDetail().mintAddress)
    }

    @Test
    fun formattersShownOnTheScreens() {
        // Signs come as a leading plus or MINUS_SIGN; billions keep one decimal and thousands none
        // (-12,345 gives minus $12K), and zero has no sign.
        assertEquals("+\$1.5B", formatSignedUsd(1_500_000_000.0))
        assertEquals("$MINUS_SIGN\$12K", formatSignedUsd(-12_345.0))
        assertEquals("\$0", formatSignedUsd(0.0))
        assertEquals("\$640M on Solana", formatSolanaCirculating(640_000_000.0))
        assertEquals("\$0.50", formatTotalSupplyUsd(0.5))
        assertEquals("\$0.9910", formatPegPrice(0.991))
        assertNull(formatDistanceFromDollar(null))
        // Distances under 0.01% print as <0.01%, and the sign is dropped, so -6.0 gives 6.00%.
        assertEquals("<0.01% from \$1", formatDistanceFromDollar(-0.004))
        assertEquals("6.00% from \$1", formatDistanceFromDollar(-6.0))
        assertEquals("\$2.50M", formatCurrency(2_500_000.0))
        assertEquals("\$12.00K", formatCurrency(12_000.0))
        assertEquals("\$1.00", formatCurrency(1.0))
        assertEquals("1.2K", formatCompact(1_234.0))
        // shortAddress keeps the first and last four characters around three dots.
        assertEquals("EbXT...8oM6", shortAddress("EbXTw2nD6613nJfKfLJsNwLx994EWz4fuBMswMdk8oM6"))
        assertEquals("Updated · cached", formatStaleLabel(null))
        assertEquals("Updated · cached", formatStaleLabel("yesterday"))
        // The expected time is formatted in the system zone, so the test holds in any zone; a null
        // or unparsable timestamp drops the time from the label.
        val time = DateTimeFormatter.ofPattern("HH:mm").withZone(ZoneId.systemDefault()).format(Instant.parse("2026-12-01T12:00:00Z"))
        assertEquals("Updated $time · cached", formatStaleLabel("2026-12-01T12:00:00Z"))
    }
}
