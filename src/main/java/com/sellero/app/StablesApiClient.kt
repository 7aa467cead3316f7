/*
 * Fetches stablecoin feed, flow, detail and search data from the app API and turns the JSON into
 * StableRow and related models. Each suspend call switches to the IO dispatcher, builds a path,
 * fetches it with getJson, unwraps any "data" envelope with payloadObject and passes row objects
 * to parseRow. parseRow stores every row that has a token mint in one shared concurrent map, so
 * cachedRowForMint only knows mints seen in an earlier parse, and a newer row for a mint replaces
 * the older one. The extensions at the end convert a row to a TokenDetail or back to JSON.
 */
package com.sellero.app

import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

object StablesApiClient {

    // Token → row mapping from every fetch we do.
    private val rowsByMint = ConcurrentHashMap<String, StableRow>()

    /**
     * A blank mint returns null without checking the map; any other mint stays null until some
     * fetch has parsed a row carrying it.
     */
    fun cachedRowForMint(mint: String): StableRow? {
        if (mint.isBlank()) return null
        return rowsByMint[mint]
    }

    /**
     * HTTP and parse errors propagate to the caller here, unlike in getDetail. A missing "items"
     * array gives an empty list and a missing summary gives null.
     */
    suspend fun getFeed(limit: Int = 50): StableFeed = withContext(Dispatchers.IO) {
        val obj = payloadObject(getJson("/stables/feed?limit=$limit"))
        val arr = obj.optJSONArray("items") ?: JSONArray()
        val items = (0 until arr.length()).map { i -> parseRow(arr.getJSONObject(i)) }
        StableFeed(
            items = items,
            summary = obj.optJSONObject("summary")?.let { parseSummary(it) },
            updatedAt = obj.optNullableString("updatedAt"),
            stale = obj.optBoolean("stale", false),
        )
    }

    /**
     * Each list comes from its own array, and a missing array becomes an empty list through
     * parseRows.
     */
    suspend fun getFlows(): StableFlows = withContext(Dispatchers.IO) {
        val obj = payloadObject(getJson("/stables/flows"))
        StableFlows(
            inflow24h = parseRows(obj.optJSONArray("inflow24h")),
            outflow24h = parseRows(obj.optJSONArray("outflow24h")),
            depegWatch = parseRows(obj.optJSONArray("depegWatch")),
            rising30d = parseRows(obj.optJSONArray("rising30d")),
            summary = obj.optJSONObject("summary")?.let { parseSummary(it) },
            updatedAt = obj.optNullableString("updatedAt"),
            stale = obj.optBoolean("stale", false),
        )
    }

    suspend fun getDetail(id: String): StableDetail? = withContext(Dispatchers.IO) {
        // runCatching turns any failure into a null result, whether it is an HTTP error, bad JSON
        // or a non-object entry in series30d, so callers cannot tell an unknown id from a network
        // failure.
        runCatching {
            val obj = payloadObject(getJson("/stables/detail/$id"))
            val row = obj.optJSONObject("row")?.let { parseRow(it) }
            val issuerJson = obj.optJSONObject("issuer")
            val issuer = issuerJson?.let {
                StableIssuer(
                    description = it.optNullableString("description"),
                    twitter = it.optNullableString("twitter"),
                    url = it.optNullableString("url"),
                    mintRedeemDescription = it.optNullableString("mintRedeemDescription"),
                    geckoId = it.optNullableString("geckoId"),
                )
            }
            val seriesArr = obj.optJSONArray("series30d")
            // A missing series gives an empty list, and a point without fields becomes date 0 with
            // 0.0 USD.
            val series = if (seriesArr == null) emptyList() else {
                (0 until seriesArr.length()).map { i ->
                    val pt = seriesArr.getJSONObject(i)
                    StableSeriesPoint(
                        date = pt.optLong("date", 0L),
                        circulatingUsd = pt.optDouble("circulatingUsd", 0.0),
                    )
                }
            }
            StableDetail(
                row = row,
                issuer = issuer,
                series30d = series,
                updatedAt = obj.optNullableString("updatedAt"),
                stale = obj.optBoolean("stale", false),
            )
        }.getOrNull()
    }

    suspend fun search(query: String, limit: Int = 20): List<StableRow> = withContext(Dispatchers.IO) {
        // Form encoding turns spaces into "+", so "usd coin" is sent as "usd+coin".
        val q = URLEncoder.encode(query, "UTF-8")
        val obj = payloadObject(getJson("/stables/search?q=$q&limit=$limit"))
        parseRows(obj.optJSONArray("items"))
    }

    // ---- Parsers ----

    fun parseRow(obj: JSONObject): StableRow {
        // Amount fields default to 0.0, while peg and market fields stay null when absent. A
        // missing id becomes an empty string.
        val row = StableRow(
            id = obj.optString("id"),
            symbol = obj.optString("symbol", "UNKNOWN").ifBlank { "UNKNOWN" },
            name = obj.optString("name", "Unknown").ifBlank { "Unknown" },
            pegType = obj.optNullableString("pegType"),
            pegMechanism = obj.optNullableString("pegMechanism"),
            pegPrice = obj.optNullableDouble("pegPrice"),
            pegDistancePct = obj.optNullableDouble("pegDistancePct"),
            pegState = PegState.fromRaw(obj.optString("pegState", "no-price")),
            solanaCirculatingUsd = obj.optDouble("solanaCirculatingUsd", 0.0),
            change24hUsd = obj.optDouble("change24hUsd", 0.0),
            change7dUsd = obj.optDouble("change7dUsd", 0.0),
            change30dUsd = obj.optDouble("change30dUsd", 0.0),
            tokenMint = obj.optNullableString("tokenMint"),
            priceUsd = obj.optNullableDouble("priceUsd"),
            liquidityUsd = obj.optNullableDouble("liquidityUsd"),
            iconUri = obj.optNullableString("iconUri"),
        )
        // Parsing a row also caches it, so any feed, flows, detail or search response refreshes
        // cachedRowForMint.
        row.tokenMint?.let { rowsByMint[it] = row }
        return row
    }

    /**
     * Goes through parseRow, so rows parsed here are cached too.
     */
    private fun parseRows(arr: JSONArray?): List<StableRow> {
        if (arr == null) return emptyList()
        return (0 until arr.length()).map { i -> parseRow(arr.getJSONObject(i)) }
    }

    /**
     * Any missing total or count reads as zero rather than null.
     */
    private fun parseSummary(obj: JSONObject): ChainSummary = ChainSummary(
        totalSolanaUsd = obj.optDouble("totalSolanaUsd", 0.0),
        net24hUsd = obj.optDouble("net24hUsd", 0.0),
        net7dUsd = obj.optDouble("net7dUsd", 0.0),
        net30dUsd = obj.optDouble("net30dUsd", 0.0),
        trackedCount = obj.optInt("trackedCount", 0),
        boardCount = obj.optInt("boardCount", 0),
    )

    // ---- HTTP ----

    internal fun getJson(endpoint: String): JSONObject {
        // Callers pass endpoints that begin with "/", which are appended to the base URL.
        val url = "${AppConfig.API_URL}$endpoint"
        val conn = (URL(url).openConnection() as HttpURLConnection).apply {
            requestMethod = "GET"
            setRequestProperty("Content-Type", "application/json")
            setRequestProperty("x-api-key", BuildConfig.API_KEY)
            connectTimeout = 15_000
            readTimeout = 20_000
        }
        // Reading responseCode sends the request and blocks, which is why every caller here runs
        // inside withContext(Dispatchers.IO).
        val code = conn.responseCode
        val stream = if (code in 200..299) conn.inputStream else conn.errorStream
        // errorStream can be null on failure, which gives an empty body in the error message.
        val body = stream?.bufferedReader()?.use { it.readText() }.orEmpty()
        if (code !in 200..299) {
            throw IllegalStateException("API error $code at $url: $body")
        }
        // A blank success body becomes an empty object, so the parsers see every field as missing
        // and return defaults, such as a feed with no items.
        if (body.isBlank()) return JSONObject()
        return JSONObject(body)
    }
}

/** The response's payload: the object under "data" when the body wraps one, else the body. */
internal fun payloadObject(body: JSONObject): JSONObject = body.optJSONObject("data") ?: body

/** Null when the key is missing, JSON null or blank (Android's optString gives "null" for JSON null). */
internal fun JSONObject.optNullableString(key: String): String? =
    if (isNull(key)) null else optString(key).takeIf { it.isNotBlank() }

/** Null when the key is missing or JSON null, else the number. */
internal fun JSONObject.optNullableDouble(key: String): Double? =
    if (isNull(key)) null else optDouble(key).takeIf { !it.isNaN() }

/**
 * A missing mint becomes an empty string. The price falls back to the peg price when there is no
 * market price, so priceUsd null with pegPrice 1.0 gives 1.0.
 */
fun StableRow.toTokenDetail(): TokenDetail =
    TokenDetail(
        tokenMint.orEmpty(),
        "",
        name,
        symbol,
        iconUri,
        null,
        null,
        null,
        null,
        null,
        null,
        priceUsd ?: pegPrice,
        solanaCirculatingUsd,
        0.0,
        0.0,
    )

/**
 * Absent values are written as JSONObject.NULL so every key is present, and parseRow's optNullable
 * helpers read them back as null.
 */
fun StableRow.toJson(): JSONObject =
    JSONObject()
        .put("id", id)
        .put("symbol", symbol)
        .put("name", name)
        .put("pegType", pegType ?: JSONObject.NULL)
        .put("pegMechanism", pegMechanism ?: JSONObject.NULL)
        .put("pegPrice", pegPrice ?: JSONObject.NULL)
        .put("pegDistancePct", pegDistancePct ?: JSONObject.NULL)
        .put("pegState", when (pegState) {
            // Writes the same lowercase hyphenated forms that parseRow reads, with "no-price" as
            // its default.
            PegState.ON_PEG -> "on-peg"
            PegState.WATCH -> "watch"
            PegState.OFF_PEG -> "off-peg"
            PegState.NON_USD -> "non-usd"
            PegState.NO_PRICE -> "no-price"
        })
        .put("solanaCirculatingUsd", solanaCirculatingUsd)
        .put("change24hUsd", change24hUsd)
        .put("change7dUsd", change7dUsd)
        .put("change30dUsd", change30dUsd)
        .put("tokenMint", tokenMint ?: JSONObject.NULL)
        .put("priceUsd", priceUsd ?: JSONObject.NULL)
        .put("liquidityUsd", liquidityUsd ?: JSONObject.NULL)
        .put("iconUri", iconUri ?: JSONObject.NULL)
