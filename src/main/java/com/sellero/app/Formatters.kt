/*
 * Turns raw numbers, lamport strings and ISO-8601 timestamps into short display strings. Several
 * dollar formatters share compactMagnitude, which scales by B, M or K and strips trailing zeros,
 * then adds their own dollar sign, sign or suffix. The parsing helpers wrap their work in
 * runCatching, so bad input yields a fallback string instead of an exception.
 */
package com.sellero.app

import java.text.NumberFormat
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlin.math.abs

const val MINUS_SIGN = "\u2212"

fun formatCurrency(value: Double): String =
    when {
        // For example, 2_500_000 gives "$2.50M". Negative values skip both branches and go to the
        // US currency formatter.
        value >= 1_000_000 -> "$${String.format("%.2f", value / 1_000_000)}M"
        value >= 1_000 -> "$${String.format("%.2f", value / 1_000)}K"
        else -> NumberFormat.getCurrencyInstance(Locale.US).format(value)
    }

fun formatCompact(value: Double): String =
    when {
        // For example, 1_500 gives "1.5K". Below 1_000, toInt truncates, so 999.9 shows as "999".
        value >= 1_000_000 -> "${String.format("%.1f", value / 1_000_000)}M"
        value >= 1_000 -> "${String.format("%.1f", value / 1_000)}K"
        else -> value.toInt().toString()
    }

fun shortAddress(address: String): String =
    if (address.length <= 10) {
        address
    } else {
        "${address.take(4)}...${address.takeLast(4)}"
    }

/**
 * Divides by 10^9, so "1500000000" gives "1.5000". A non-numeric string gives "0.0000".
 */
fun lamportsToSol(value: String): String =
    runCatching { "%.4f".format((value.toDouble() / 1_000_000_000)) }
        .getOrDefault("0.0000")

fun formatTradeTime(value: String): String =
    runCatching {
        val instant = Instant.parse(value)
        // The units use integer division, so 90 minutes reads "1h ago". A timestamp that does not
        // parse is returned unchanged.
        val diffSeconds = (System.currentTimeMillis() - instant.toEpochMilli()) / 1_000
        val minutes = diffSeconds / 60
        val hours = minutes / 60
        val days = hours / 24
        when {
            minutes < 60 -> "${minutes}m ago"
            hours < 24 -> "${hours}h ago"
            else -> "${days}d ago"
        }
    }.getOrDefault(value)

private fun compactMagnitude(value: Double): String {
    // The sign is dropped here, and callers add their own.
    val abs = abs(value)
    val raw = when {
        abs >= 1_000_000_000 -> "${String.format(Locale.US, "%.2f", abs / 1_000_000_000)}B"
        abs >= 1_000_000 -> "${String.format(Locale.US, "%.1f", abs / 1_000_000)}M"
        abs >= 1_000 -> "${String.format(Locale.US, "%.0f", abs / 1_000)}K"
        abs >= 1.0 -> String.format(Locale.US, "%.0f", abs)
        abs > 0.0 -> String.format(Locale.US, "%.2f", abs)
        else -> "0"
    }
    if (!raw.contains(".")) return raw
    // Trims zeros from the number but keeps the suffix letter, so "1.50M" becomes "1.5M" and
    // "2.00B" becomes "2B".
    val trimmed = raw.dropLast(1).trimEnd('0').trimEnd('.') + raw.last()
    // Values with no suffix, such as "0.50", keep their untrimmed form.
    return if (trimmed.endsWith("B") || trimmed.endsWith("M") || trimmed.endsWith("K")) trimmed else raw
}

fun formatCompactUsd(value: Double): String = "\$${compactMagnitude(value)}"

fun formatSignedUsd(value: Double): String =
    when {
        // Uses the Unicode minus, so -1_500_000 gives "−$1.5M".
        value < 0 -> "$MINUS_SIGN\$${compactMagnitude(value)}"
        value > 0 -> "+\$${compactMagnitude(value)}"
        else -> "\$0"
    }

fun formatSolanaCirculating(value: Double): String =
    "${formatCompactUsd(value)} on Solana"

fun formatTotalSupplyUsd(value: Double): String =
    formatCompactUsd(value)

fun formatPegPrice(value: Double): String =
    String.format(Locale.US, "\$%.4f", value)

fun formatDistanceFromDollar(pegDistancePct: Double?): String? {
    if (pegDistancePct == null) return null
    // The direction is lost, so 0.004 and -0.004 both give "<0.01% from $1".
    val absPct = abs(pegDistancePct)
    if (absPct < 0.01) return "<0.01% from \$1"
    return String.format(Locale.US, "%.2f%% from \$1", absPct)
}

fun formatStaleLabel(updatedAt: String?): String {
    val time = if (updatedAt == null) null else runCatching {
        val instant = Instant.parse(updatedAt)
        // The time is shown as HH:mm in the device's time zone.
        DateTimeFormatter.ofPattern("HH:mm")
            .withZone(ZoneId.systemDefault())
            .format(instant)
    }.getOrNull()
    // If updatedAt is null or parsing fails, the label is kept without a time.
    return if (time.isNullOrBlank()) "Updated · cached" else "Updated $time · cached"
}
