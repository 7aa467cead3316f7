/*
 * Shows a peg-and-supply card for one token, built from a row that StablesApiClient returns.
 * PegExtrasCard keeps its row, its issuer detail and a loading flag as state keyed on the token's
 * mint. A LaunchedEffect finds the row, by cache or by symbol search, and then fetches detail, and
 * each state write recomposes the card. FlowLine draws each signed flow figure. openExternally
 * opens the issuer links and shows a toast when no app can handle them.
 */
package com.sellero.app

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun PegExtrasCard(token: TokenDetail) {
    // Keyed on mintAddress, so moving to another token drops the old row and reads the cache again
    // for the new mint. The value stays null on a cache miss until the effect below fills it.
    val cachedRow = remember(token.mintAddress) {
        mutableStateOf(StablesApiClient.cachedRowForMint(token.mintAddress))
    }
    val row = cachedRow.value
    // Issuer detail only arrives from getDetail, so the description, link and notes sections stay
    // empty until that fetch succeeds.
    val enriched = remember(token.mintAddress) { mutableStateOf<StableIssuer?>(null) }
    val isEnriching = remember(token.mintAddress) { mutableStateOf(false) }

    // If the cache missed, fetch the row on demand by symbol.
    LaunchedEffect(token.mintAddress) {
        // Reads the state holder rather than the `row` snapshot, so the effect sees whatever value
        // is current when it starts.
        var resolvedRow = cachedRow.value
        // A blank symbol gives nothing to search on, so the effect skips the search and, with no
        // row, stops at the id check.
        if (resolvedRow == null && token.symbol.isNotBlank()) {
            // A failed search becomes null instead of throwing out of the effect, and the card
            // stays hidden.
            val results = runCatching { StablesApiClient.search(token.symbol) }.getOrNull()
            // Several results can share one symbol, so the match is on the exact mint. For
            // example, if two rows come back for one symbol, only the row whose tokenMint equals
            // this token's mint is used.
            resolvedRow = results?.firstOrNull { it.tokenMint == token.mintAddress }
            if (resolvedRow != null) {
                cachedRow.value = resolvedRow
            }
        }

        // Without a row id there is nothing to enrich, so the loading hint never turns on.
        val rowId = resolvedRow?.id ?: return@LaunchedEffect
        isEnriching.value = true
        val detail = StablesApiClient.getDetail(rowId)
        // A null issuer leaves any earlier value in place instead of clearing it.
        detail?.issuer?.let { enriched.value = it }
        // Pick up freshly-fetched row fields when they belong to the same mint.
        detail?.row?.takeIf { it.tokenMint == token.mintAddress }?.let { cachedRow.value = it }
        // Cleared once getDetail returns, whether it returned detail or null.
        isEnriching.value = false
    }

    // Nothing is drawn until a row exists. The effect above is declared before this return, so it
    // still runs while the card is hidden.
    if (row == null) return
    val issuer = enriched.value
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = 20.dp),
        shape = RoundedCornerShape(18.dp),
        colors = CardDefaults.cardColors(containerColor = PegSurface),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp),
        border = BorderStroke(1.dp, PegOutline),
    ) {
        Column(modifier = Modifier.fillMaxWidth().padding(16.dp)) {
            Text(
                text = "Peg & supply".uppercase(),
                color = PegTextSecondary,
                fontSize = 13.sp,
                fontWeight = FontWeight.Bold,
                letterSpacing = 0.6.sp,
            )
            Spacer(modifier = Modifier.height(10.dp))

            // Peg price row with state chip
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(text = "Peg price", color = PegTextSecondary, fontSize = 13.sp, fontWeight = FontWeight.Medium)
                Spacer(modifier = Modifier.width(6.dp))
                // With no peg price the row shows a dash in the secondary colour in place of a
                // number.
                Text(
                    text = row.pegPrice?.let { formatPegPrice(it) } ?: "—",
                    color = if (row.pegPrice != null) PegTextPrimary else PegTextSecondary,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold,
                )
                Text(text = " vs $1.00", color = PegTextSecondary, fontSize = 13.sp, fontWeight = FontWeight.Medium)
                // The distance segment and its spacer are left out whenever the formatter returns
                // null.
                formatDistanceFromDollar(row.pegDistancePct)?.let { distance ->
                    Spacer(modifier = Modifier.width(6.dp))
                    Text(text = "· $distance", color = PegTextSecondary, fontSize = 13.sp, fontWeight = FontWeight.Medium)
                }
                Spacer(modifier = Modifier.width(8.dp))
                PegStateChip(pegState = row.pegState)
            }
            Spacer(modifier = Modifier.height(8.dp))

            // Flow rows
            FlowLine(label = "24h", value = row.change24hUsd)
            Spacer(modifier = Modifier.height(4.dp))
            FlowLine(label = "7d", value = row.change7dUsd)
            Spacer(modifier = Modifier.height(4.dp))
            FlowLine(label = "30d", value = row.change30dUsd)

            Spacer(modifier = Modifier.height(8.dp))
            // Circulating + mechanism chip
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = formatSolanaCirculating(row.solanaCirculatingUsd),
                    color = PegTextSecondary,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Medium,
                )
                Spacer(modifier = Modifier.width(8.dp))
                MechanismChip(mechanism = row.pegMechanism)
            }

            // Read during composition, because the click lambdas below run outside composition,
            // where LocalContext cannot be read.
            val context = LocalContext.current

            // Issuer description and mint/redeem notes (enrichment fetch)
            issuer?.description?.let { desc ->
                Spacer(modifier = Modifier.height(10.dp))
                Text(text = desc, color = PegTextSecondary, fontSize = 13.sp, fontWeight = FontWeight.Medium, lineHeight = 18.sp)
            }
            issuer?.mintRedeemDescription?.let { extra ->
                Spacer(modifier = Modifier.height(6.dp))
                Text(text = extra, color = PegTextSecondary, fontSize = 13.sp, fontWeight = FontWeight.Medium, lineHeight = 18.sp)
            }

            // Twitter handle — open in X app or browser
            val handle = issuer?.twitter?.takeIf { it.isNotBlank() }
            if (handle != null) {
                Spacer(modifier = Modifier.height(6.dp))
                ExternalLinkRow(
                    label = "@${handle.removePrefix("@")}",
                    url = "https://x.com/${handle.removePrefix("@").removePrefix("https://x.com/")}",
                    description = "Open issuer on X",
                    onClick = { url -> openExternally(context, url) },
                )
            }

            // A blank website is treated as absent, and the value is used both as the shown label
            // and as the link target.
            issuer?.url?.takeIf { it.isNotBlank() }?.let { siteUrl ->
                Spacer(modifier = Modifier.height(2.dp))
                ExternalLinkRow(
                    label = siteUrl,
                    url = siteUrl,
                    description = "Open issuer website",
                    onClick = { target -> openExternally(context, target) },
                )
            }

            // Progress hint while issuer details load
            if (isEnriching.value) {
                // Shown only between the start and end of the getDetail call in the effect above.
                Spacer(modifier = Modifier.height(8.dp))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(12.dp),
                        color = TealBright,
                        strokeWidth = 2.dp,
                    )
                    Spacer(modifier = Modifier.width(8.dp))
                    Text(text = "Loading issuer details…", color = PegTextTertiary, fontSize = 11.sp, fontWeight = FontWeight.Medium)
                }
            }

            Spacer(modifier = Modifier.height(10.dp))
            // Always-visible credit line
            Text(
                text = "as tracked by DefiLlama",
                color = PegTextSecondary,
                fontSize = 11.sp,
                fontWeight = FontWeight.Medium,
            )
        }
    }
}

@Composable
private fun FlowLine(label: String, value: Double) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(text = "$label flow", color = PegTextSecondary, fontSize = 13.sp, fontWeight = FontWeight.Medium)
        Spacer(modifier = Modifier.width(6.dp))
        // Only strictly negative flows are red, so zero and positive flows are both green.
        Text(
            text = formatSignedUsd(value),
            color = if (value < 0.0) StateRed else StateGreen,
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}

/**
 * Opens the URL with an ACTION_VIEW intent and lets the system pick the handling app.
 */
private fun openExternally(context: Context, url: String) {
    try {
        context.startActivity(
            Intent(Intent.ACTION_VIEW, Uri.parse(url)),
        )
    } catch (_: ActivityNotFoundException) {
        // When no installed app handles the URI, a toast is shown instead of letting the exception
        // end the click.
        Toast.makeText(context, "No app found to open this link", Toast.LENGTH_SHORT).show()
    }
}
