/*
 * Wraps the backend's search, wallet balance, swap quote and swap preparation endpoints as suspend
 * calls that run on Dispatchers.IO. Each call builds a query string from URL-encoded values,
 * fetches it through StablesApiClient.getJson, unwraps the reply with payloadObject and copies the
 * JSON fields into a result data class. Missing arrays become empty lists, and missing doubles
 * become 0.0. The quote and prepare calls share swapQuery, so both send the mints and the amount
 * in the same form. toTokenDetail turns a search token into the detail screen's shape.
 */
package com.sellero.app

import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray

/**
 * The backend's token search, wallet balances and swaps. Requests go through
 * StablesApiClient.getJson, so a non-2xx answer throws with its status and body.
 */
object ApiClient {

    /**
     * The query is form-encoded before it goes into the path, so a query like "usd c" is sent as
     * q=usd+c.
     */
    suspend fun search(query: String): SearchResults = withContext(Dispatchers.IO) {
        val obj = payloadObject(StablesApiClient.getJson("/search?q=${encode(query)}"))
        // A reply without a tokens or tweets array yields an empty list instead of throwing.
        val tokens = obj.optJSONArray("tokens") ?: JSONArray()
        val tweets = obj.optJSONArray("tweets") ?: JSONArray()
        SearchResults(
            tokens = (0 until tokens.length()).map { i ->
                val t = tokens.getJSONObject(i)
                // org.json's optString gives "" for a missing key, so mintAddress, name and symbol
                // are never null.
                TokenBasic(
                    mintAddress = t.optString("mintAddress"),
                    name = t.optString("name"),
                    symbol = t.optString("symbol"),
                    imageUri = t.optNullableString("imageUri"),
                    marketCap = t.optDouble("marketCap", 0.0),
                    volume24h = t.optDouble("volume24h", 0.0),
                )
            },
            tweets = (0 until tweets.length()).map { i ->
                val t = tweets.getJSONObject(i)
                TweetResult(
                    id = t.optString("id"),
                    authorUsername = t.optString("authorUsername"),
                    content = t.optString("content"),
                    mintAddress = t.optString("mintAddress"),
                )
            },
        )
    }

    /**
     * sol goes through optNullableDouble and may be null, while amount falls back to 0.0.
     */
    suspend fun getWalletBalance(owner: String, mint: String): WalletBalance = withContext(Dispatchers.IO) {
        val obj = payloadObject(StablesApiClient.getJson("/wallet/balance?owner=${encode(owner)}&mint=${encode(mint)}"))
        WalletBalance(sol = obj.optNullableDouble("sol"), amount = obj.optDouble("amount", 0.0))
    }

    /** amount is in whole units of inputMint. */
    suspend fun getSwapQuote(inputMint: String, outputMint: String, amount: Double): SwapQuote =
        withContext(Dispatchers.IO) {
            // The mints and amount come from swapQuery, the same string that prepareSwap appends.
            val obj = payloadObject(StablesApiClient.getJson("/swap/quote?${swapQuery(inputMint, outputMint, amount)}"))
            SwapQuote(
                outputAmount = obj.optString("outputAmount"),
                priceImpact = obj.optNullableString("priceImpact"),
            )
        }

    /** The unsigned transaction, base64, that swaps amount of inputMint for owner. */
    suspend fun prepareSwap(owner: String, inputMint: String, outputMint: String, amount: Double): SwapPreparation =
        withContext(Dispatchers.IO) {
            // The owner parameter comes first, followed by exactly the parameters a quote for the
            // same trade would send.
            val query = "owner=${encode(owner)}&${swapQuery(inputMint, outputMint, amount)}"
            val obj = payloadObject(StablesApiClient.getJson("/swap/prepare?$query"))
            SwapPreparation(
                transaction = obj.optString("transaction"),
                expectedOutput = obj.optNullableDouble("expectedOutput"),
            )
        }

    /**
     * Converting through BigDecimal keeps small amounts out of exponent form: 1.0E-7 is sent as
     * 0.00000010 and 0.5 as 0.5.
     */
    private fun swapQuery(inputMint: String, outputMint: String, amount: Double): String =
        "inputMint=${encode(inputMint)}&outputMint=${encode(outputMint)}&amount=${amount.toBigDecimal().toPlainString()}"

    /**
     * Form encoding with UTF-8 turns spaces into '+' and escapes '&' and '=', so a value cannot
     * add its own parameters.
     */
    private fun encode(value: String): String = URLEncoder.encode(value, "UTF-8")
}

/** A broad token has no price or holder count here, so those stay null and 0. */
fun TokenBasic.toTokenDetail(): TokenDetail =
    TokenDetail(
        mintAddress,
        "",
        name,
        symbol,
        imageUri,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        marketCap,
        volume24h,
        0.0,
    )
