/*
 * Stand-in for SelleRo's backend, which cannot be had here: a small HTTP server on the JDK's
 * com.sun.net.httpserver, bound to 127.0.0.1, serving the app's /api endpoints (stablecoin board,
 * flows, detail and search, token and tweet search, wallet balances, swap quotes and prepared swaps,
 * generated icons). Everything is computed on each request from its own data file,
 * /sellero-backend.json on the classpath; nothing is canned.
 *
 * Peg thresholds: a USD-pegged row with a price is "on-peg" when |price - 1| * 100 < 0.5,
 * "watch" when < 2.0, else "off-peg"; a row without a price is "no-price"; any other peg is "non-usd".
 */
package com.sellero.backend

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.Instant
import java.time.temporal.ChronoUnit
import java.util.Base64
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import javax.imageio.ImageIO
import kotlin.math.abs
import kotlin.math.min

class StubBackend private constructor(
    private val server: HttpServer,
    private val executor: ExecutorService,
    data: JSONObject,
) {
    /** e.g. "http://127.0.0.1:43125/api" */
    val url: String = "http://127.0.0.1:${server.address.port}/api"

    private val stables = data.getJSONArray("stables").objects()
    private val tokens = data.getJSONArray("tokens").objects()
    private val tweets = data.getJSONArray("tweets").objects()
    private val wallets = data.getJSONObject("wallets")
    private val updatedAt = data.getString("updatedAt")
    private val stale = data.optBoolean("stale", false)
    private val solPriceUsd = data.num("solPriceUsd")

    fun stop() {
        server.stop(0)
        executor.shutdownNow()
    }

    private class ApiError(val status: Int, message: String) : Exception(message)

    private class Quote(val input: String, val output: String, val amount: Double, val out: Double, val impactPct: Double)

    private fun handle(ex: HttpExchange) {
        try {
            val (status, type, body) = try {
                val full = ex.requestURI.path
                val path = if (full.startsWith("/api/")) full.removePrefix("/api") else throw ApiError(404, "not found: $full")
                if (path.startsWith("/icons/") && path.endsWith(".png")) {
                    Triple(200, "image/png", icon(path.removePrefix("/icons/").removeSuffix(".png")))
                } else {
                    Triple(200, JSON, JSONObject().put("data", route(path, query(ex.requestURI.rawQuery))).toString().utf8())
                }
            } catch (e: ApiError) {
                Triple(e.status, JSON, JSONObject().put("error", e.message ?: "error").toString().utf8())
            } catch (e: Exception) {
                Triple(500, JSON, JSONObject().put("error", e.toString()).toString().utf8())
            }
            ex.responseHeaders.set("Content-Type", type)
            ex.sendResponseHeaders(status, body.size.toLong())
            ex.responseBody.write(body)
        } finally {
            ex.close()
        }
    }

    private fun route(path: String, q: Map<String, String>): JSONObject = when {
        path == "/stables/feed" -> {
            val all = rows()
            withMeta(JSONObject().put("items", all.filter { !it.isNull("tokenMint") }.take(limit(q, 50)).json()), all)
        }
        path == "/stables/flows" -> {
            val all = rows()
            fun top(key: String, keep: (JSONObject) -> Boolean) = all.filter(keep).sortedByDescending { it.getDouble(key) }
            withMeta(
                JSONObject()
                    .put("inflow24h", top("change24hUsd") { it.getDouble("change24hUsd") >= FLOW_USD }.json())
                    .put("outflow24h", top("change24hUsd") { it.getDouble("change24hUsd") <= -FLOW_USD }.reversed().json())
                    .put(
                        "depegWatch",
                        top("pegDistancePct") { it.getString("pegType") == USD_PEG && !it.isNull("pegDistancePct") }.json(),
                    )
                    .put("rising30d", top("change30dUsd") { it.getDouble("change30dUsd") >= FLOW_USD }.json()),
                all,
            )
        }
        path.startsWith("/stables/detail/") -> detail(path.removePrefix("/stables/detail/"))
        path == "/stables/search" -> {
            val term = q["q"].orEmpty()
            val hits = if (term.isBlank()) emptyList() else rows().filter { it.matches(term, "symbol", "name") }
            JSONObject().put("items", hits.take(limit(q, 20)).json())
        }
        path == "/search" -> {
            val term = q["q"].orEmpty()
            fun found(list: List<JSONObject>, vararg keys: String) =
                if (term.isBlank()) emptyList() else list.filter { it.matches(term, *keys) }
            JSONObject()
                .put("tokens", found(tokens, "symbol", "name").map(::tokenJson).json())
                .put("tweets", found(tweets, "content").map(::tweetJson).json())
        }
        path == "/wallet/balance" -> balance(required(q, "owner"), q["mint"]?.takeIf { it.isNotBlank() })
        path == "/swap/quote" -> quote(q).let {
            JSONObject().put("outputAmount", fmt(it.out, 6)).put("priceImpact", fmt(it.impactPct, 2))
        }
        path == "/swap/prepare" -> {
            val owner = required(q, "owner")
            val quote = quote(q)
            val expected = fmt(quote.out, 6).toDouble()
            val request = JSONObject()
                .put("owner", owner)
                .put("inputMint", quote.input)
                .put("outputMint", quote.output)
                .put("amount", quote.amount)
                .put("expectedOutput", expected)
                .put("createdAt", Instant.now().toString())
            JSONObject()
                .put("transaction", Base64.getEncoder().encodeToString(request.toString().utf8()))
                .put("expectedOutput", expected)
        }
        else -> throw ApiError(404, "not found: /api$path")
    }

    /** All stable rows as the app parses them, largest Solana circulation first. */
    private fun rows(): List<JSONObject> = stables.map(::row).sortedByDescending { it.getDouble("solanaCirculatingUsd") }

    private fun row(s: JSONObject): JSONObject {
        val price = s.num("price")
        val usd = s.getString("pegType") == USD_PEG
        val distance = if (usd && price != null) abs(price - 1) * 100 else null
        val state = when {
            price == null -> "no-price"
            distance == null -> "non-usd"
            distance < ON_PEG_PCT -> "on-peg"
            distance < WATCH_PCT -> "watch"
            else -> "off-peg"
        }
        return JSONObject()
            .put("id", s.getString("id"))
            .put("symbol", s.getString("symbol"))
            .put("name", s.getString("name"))
            .put("pegType", s.getString("pegType"))
            .put("pegMechanism", s.str("pegMechanism").orNull())
            .put("pegPrice", (if (distance != null) price else null).orNull())
            .put("pegDistancePct", distance.orNull())
            .put("pegState", state)
            .put("solanaCirculatingUsd", s.getDouble("solanaCirculatingUsd"))
            .put("change24hUsd", s.getDouble("change24hUsd"))
            .put("change7dUsd", s.getDouble("change7dUsd"))
            .put("change30dUsd", s.getDouble("change30dUsd"))
            .put("tokenMint", s.str("tokenMint").orNull())
            .put("priceUsd", price.orNull())
            .put("liquidityUsd", s.num("liquidityUsd").orNull())
            .put("iconUri", absolute(s.str("iconUri")))
    }

    private fun withMeta(payload: JSONObject, all: List<JSONObject>): JSONObject {
        fun sum(key: String) = all.sumOf { it.getDouble(key) }
        val summary = JSONObject()
            .put("totalSolanaUsd", sum("solanaCirculatingUsd"))
            .put("net24hUsd", sum("change24hUsd"))
            .put("net7dUsd", sum("change7dUsd"))
            .put("net30dUsd", sum("change30dUsd"))
            .put("trackedCount", all.size)
            .put("boardCount", all.count { !it.isNull("tokenMint") })
        return payload.put("summary", summary).put("updatedAt", updatedAt).put("stale", stale)
    }

    private fun detail(id: String): JSONObject {
        val s = stables.firstOrNull { it.getString("id") == id } ?: throw ApiError(404, "unknown stablecoin: $id")
        val issuer = s.optJSONObject("issuer") ?: JSONObject()
        val issuerJson = JSONObject()
        for (key in listOf("description", "twitter", "url", "mintRedeemDescription", "geckoId")) {
            issuerJson.put(key, issuer.str(key).orNull())
        }
        val day = Instant.parse(updatedAt).truncatedTo(ChronoUnit.DAYS)
        val values = s.getJSONArray("series30d")
        val series = JSONArray()
        for (i in 0 until values.length()) {
            val date = day.minus((values.length() - 1 - i).toLong(), ChronoUnit.DAYS).toEpochMilli()
            series.put(JSONObject().put("date", date).put("circulatingUsd", values.getDouble(i)))
        }
        return JSONObject()
            .put("row", row(s))
            .put("issuer", issuerJson)
            .put("series30d", series)
            .put("updatedAt", updatedAt)
            .put("stale", stale)
    }

    private fun tokenJson(t: JSONObject) = JSONObject()
        .put("mintAddress", t.getString("mintAddress"))
        .put("name", t.getString("name"))
        .put("symbol", t.getString("symbol"))
        .put("imageUri", absolute(t.str("imageUri")))
        .put("marketCap", t.getDouble("marketCap"))
        .put("volume24h", t.getDouble("volume24h"))

    private fun tweetJson(t: JSONObject) = JSONObject()
        .put("id", t.getString("id"))
        .put("authorUsername", t.getString("authorUsername"))
        .put("content", t.getString("content"))
        .put("mintAddress", t.getString("mintAddress"))

    private fun balance(owner: String, mint: String?): JSONObject {
        val wallet = wallets.optJSONObject(owner)
        val lamports = wallet?.optLong("lamports", 0L) ?: 0L
        val amount = when {
            mint == null || wallet == null -> 0.0
            mint == SOL_MINT -> lamports / 1e9
            else -> wallet.optJSONObject("tokens")?.optDouble(mint, 0.0) ?: 0.0
        }
        return JSONObject()
            .put("owner", owner)
            .put("mint", mint.orNull())
            .put("lamports", lamports)
            .put("sol", lamports / 1e9)
            .put("amount", amount)
    }

    /** Price and liquidity (null: deep enough to ignore) of a mint, or a 400 for an unknown mint. */
    private fun market(mint: String): Pair<Double?, Double?> = when (mint) {
        SOL_MINT -> solPriceUsd to null
        else -> stables.firstOrNull { it.str("tokenMint") == mint }?.let { it.num("price") to it.num("liquidityUsd") }
            ?: tokens.firstOrNull { it.str("mintAddress") == mint }?.let { it.num("priceUsd") to it.num("liquidityUsd") }
            ?: throw ApiError(400, "unknown mint: $mint")
    }

    private fun quote(q: Map<String, String>): Quote {
        val input = required(q, "inputMint")
        val output = required(q, "outputMint")
        val amount = q["amount"]?.trim()?.toDoubleOrNull()?.takeIf { it.isFinite() && it > 0 }
            ?: throw ApiError(400, "amount must be a positive number")
        val (inPrice, inLiquidity) = market(input)
        val (outPrice, outLiquidity) = market(output)
        fun priced(price: Double?, mint: String) = price?.takeIf { it > 0 } ?: throw ApiError(400, "no price for mint: $mint")
        val valueUsd = amount * priced(inPrice, input)
        val liquidity = listOfNotNull(inLiquidity, outLiquidity).minOrNull()
        val impact = if (liquidity == null) 0.0 else min(valueUsd / liquidity * 100, MAX_IMPACT_PCT)
        return Quote(input, output, amount, valueUsd * (1 - impact / 100) / priced(outPrice, output), impact)
    }

    private fun absolute(uri: String?): Any = when {
        uri == null -> JSONObject.NULL
        uri.startsWith("/") -> url + uri
        else -> uri
    }

    /** A 64x64 PNG in one solid colour derived from the name's hash. */
    private fun icon(name: String): ByteArray {
        val image = BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB)
        val rgb = name.hashCode() and 0xFFFFFF
        for (y in 0 until 64) for (x in 0 until 64) image.setRGB(x, y, rgb)
        return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
    }

    companion object {
        private const val SOL_MINT = "So11111111111111111111111111111111111111112"
        private const val USD_PEG = "peggedUSD"
        private const val ON_PEG_PCT = 0.5
        private const val WATCH_PCT = 2.0
        private const val FLOW_USD = 100_000.0
        private const val MAX_IMPACT_PCT = 99.0
        private const val JSON = "application/json; charset=utf-8"

        fun start(port: Int = 0): StubBackend {
            val text = StubBackend::class.java.getResourceAsStream("/sellero-backend.json")
                ?.use { it.readBytes().toString(Charsets.UTF_8) }
                ?: error("/sellero-backend.json is not on the classpath")
            val server = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0)
            val executor = Executors.newCachedThreadPool { r -> Thread(r, "stub-backend").apply { isDaemon = true } }
            server.executor = executor
            val backend = StubBackend(server, executor, JSONObject(text))
            server.createContext("/", backend::handle)
            // The dispatcher thread takes its daemon status from the thread that starts the server.
            Thread(server::start).apply { isDaemon = true }.also { it.start() }.join()
            return backend
        }

        private fun query(raw: String?): Map<String, String> = raw.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
            val key = it.substringBefore('=')
            val value = if ('=' in it) it.substringAfter('=') else ""
            try {
                URLDecoder.decode(key, Charsets.UTF_8) to URLDecoder.decode(value, Charsets.UTF_8)
            } catch (e: IllegalArgumentException) {
                throw ApiError(400, "malformed query parameter: $it")
            }
        }

        private fun required(q: Map<String, String>, key: String): String =
            q[key]?.takeIf { it.isNotBlank() } ?: throw ApiError(400, "missing parameter: $key")

        private fun limit(q: Map<String, String>, default: Int): Int {
            val raw = q["limit"] ?: return default
            return raw.toIntOrNull()?.takeIf { it >= 0 } ?: throw ApiError(400, "limit must be a non-negative integer")
        }

        private fun fmt(value: Double, decimals: Int) = String.format(Locale.ROOT, "%.${decimals}f", value)

        private fun String.utf8() = toByteArray(Charsets.UTF_8)

        private fun Any?.orNull(): Any = this ?: JSONObject.NULL

        private fun JSONObject.str(key: String): String? = if (isNull(key)) null else getString(key)

        private fun JSONObject.num(key: String): Double? = if (isNull(key)) null else getDouble(key)

        private fun JSONObject.matches(term: String, vararg keys: String) =
            keys.any { str(it)?.contains(term, ignoreCase = true) == true }

        private fun JSONArray.objects(): List<JSONObject> = List(length()) { getJSONObject(it) }

        private fun List<JSONObject>.json() = JSONArray().also { array -> forEach { array.put(it) } }
    }
}
