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

    fun cachedRowForMint(mint: String): StableRow? {
        // A blank mint returns null without touching the map.
        if (mint.isBlank()) return null
        return rowsByMint[mint]
    }

    suspend fun getFeed(limit: Int = 50): StableFeed = withContext(Dispatchers.IO) {
        val obj = payloadObject(getJson("/stables/feed?limit=$limit"))
        val arr = obj.optJSONArray("items") ?: JSONArray()
        // getJSONObject throws if an element is not an object, which fails the whole feed.
        val items = (0 until arr.length()).map { i -> parseRow(arr.getJSONObject(i)) }
        StableFeed(
            items = items,
            summary = obj.optJSONObject("summary")?.let { parseSummary(it) },
            updatedAt = obj.optString("updatedAt").takeIf { it.isNotBlank() },
            stale = obj.optBoolean("stale", false),
        )
    }

    suspend fun getFlows(): StableFlows = withContext(Dispatchers.IO) {
        val obj = payloadObject(getJson("/stables/flows"))
        StableFlows(
            inflow24h = parseRows(obj.optJSONArray("inflow24h")),
            outflow24h = parseRows(obj.optJSONArray("outflow24h")),
            depegWatch = parseRows(obj.optJSONArray("depegWatch")),
            rising30d = parseRows(obj.optJSONArray("rising30d")),
            summary = obj.optJSONObject("summary")?.let { parseSummary(it) },
            updatedAt = obj.optString("updatedAt").takeIf { it.isNotBlank() },
            stale = obj.optBoolean("stale", false),
        )
    }

    suspend fun getDetail(id: String): StableDetail? = withContext(Dispatchers.IO) {
        // Any failure, including a non-2xx status or malformed JSON, becomes null here, while the
        // other fetches let the exception propagate.
        runCatching {
            val obj = payloadObject(getJson("/stables/detail/$id"))
            val row = obj.optJSONObject("row")?.let { parseRow(it) }
            val issuerJson = obj.optJSONObject("issuer")
            val issuer = issuerJson?.let {
                StableIssuer(
                    description = it.optString("description").takeIf { v -> v.isNotBlank() },
                    twitter = it.optString("twitter").takeIf { v -> v.isNotBlank() },
                    url = it.optString("url").takeIf { v -> v.isNotBlank() },
                    mintRedeemDescription = it.optString("mintRedeemDescription").takeIf { v -> v.isNotBlank() },
                    geckoId = it.optString("geckoId").takeIf { v -> v.isNotBlank() },
                )
            }
            val seriesArr = obj.optJSONArray("series30d")
            val series = if (seriesArr == null) emptyList() else {
                (0 until seriesArr.length()).map { i ->
                    val pt = seriesArr.getJSONObject(i)
                    // A missing date becomes 0 and a missing amount becomes 0.0, so points are
                    // never dropped.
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
                updatedAt = obj.optString("updatedAt").takeIf { it.isNotBlank() },
                stale = obj.optBoolean("stale", false),
            )
        }.getOrNull()
    }

    suspend fun search(query: String, limit: Int = 20): List<StableRow> = withContext(Dispatchers.IO) {
        // Encoding keeps spaces, '&' and '=' in the query from splitting or corrupting the query
        // string.
        val q = URLEncoder.encode(query, "UTF-8")
        val obj = payloadObject(getJson("/stables/search?q=$q&limit=$limit"))
        parseRows(obj.optJSONArray("items"))
    }

    // ---- Parsers ----

    fun parseRow(obj: JSONObject): StableRow {
        val row = StableRow(
            id = obj.optString("id"),
            symbol = obj.optString("symbol", "UNKNOWN").ifBlank { "UNKNOWN" },
            name = obj.optString("name", "Unknown").ifBlank { "Unknown" },
            pegType = obj.optString("pegType").takeIf { it.isNotBlank() },
            pegMechanism = obj.optString("pegMechanism").takeIf { it.isNotBlank() },
            pegPrice = obj.optNullableDouble("pegPrice"),
            pegDistancePct = obj.optNullableDouble("pegDistancePct"),
            pegState = PegState.fromRaw(obj.optString("pegState", "no-price")),
            solanaCirculatingUsd = obj.optDouble("solanaCirculatingUsd", 0.0),
            change24hUsd = obj.optDouble("change24hUsd", 0.0),
            change7dUsd = obj.optDouble("change7dUsd", 0.0),
            change30dUsd = obj.optDouble("change30dUsd", 0.0),
            tokenMint = obj.optString("tokenMint").takeIf { it.isNotBlank() },
            priceUsd = obj.optNullableDouble("priceUsd"),
            liquidityUsd = obj.optNullableDouble("liquidityUsd"),
            iconUri = obj.optString("iconUri").takeIf { it.isNotBlank() },
        )
        // Every parse, whether from feed, flows, detail or search, refreshes this cache as a side
        // effect. A later row for the same mint replaces the earlier one, and rows without a mint
        // are never cached.
        row.tokenMint?.let { rowsByMint[it] = row }
        return row
    }

    private fun parseRows(arr: JSONArray?): List<StableRow> {
        if (arr == null) return emptyList()
        return (0 until arr.length()).map { i -> parseRow(arr.getJSONObject(i)) }
    }

    private fun parseSummary(obj: JSONObject): ChainSummary = ChainSummary(
        totalSolanaUsd = obj.optDouble("totalSolanaUsd", 0.0),
        net24hUsd = obj.optDouble("net24hUsd", 0.0),
        net7dUsd = obj.optDouble("net7dUsd", 0.0),
        net30dUsd = obj.optDouble("net30dUsd", 0.0),
        trackedCount = obj.optInt("trackedCount", 0),
        boardCount = obj.optInt("boardCount", 0),
    )

    // ---- HTTP ----

    private fun getJson(endpoint: String): JSONObject {
        val url = "https://sellero.example/api$endpoint"
        val conn = (URL(url).openConnection() as HttpURLConnection).apply {
            requestMethod = "GET"
            setRequestProperty("Content-Type", "application/json")
            setRequestProperty("x-api-key", "YOUR_API_KEY")
            // Timeouts are in milliseconds: 15 s to connect and 20 s per read.
            connectTimeout = 15_000
            readTimeout = 20_000
        }
        val code = conn.responseCode
        // Non-2xx bodies come from errorStream, which may be null; orEmpty then turns that into
        // "".
        val stream = if (code in 200..299) conn.inputStream else conn.errorStream
        val body = stream?.bufferedReader()?.use { it.readText() }.orEmpty()
        // The status, full URL and error body all go into the message; callers other than
        // getDetail receive this exception.
        if (code !in 200..299) {
            throw IllegalStateException("API error $code at $url: $body")
        }
        // A blank 2xx body becomes an empty object, so every opt* lookup falls back to its default
        // instead of failing to parse.
        if (body.isBlank()) return JSONObject()
        return JSONObject(body)
    }
}
