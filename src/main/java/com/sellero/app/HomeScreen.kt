/*
 * Draws the peg board from a PegFeedState that the caller owns. The first composition loads the
 * feed only if it has no items. Pull-to-refresh reloads with isRefresh set, and Retry reloads
 * without it. While loading, the screen shows a spinner; otherwise it shows the error if there is
 * one, or else a list. The list holds a heading, an optional summary card, the board rows and a
 * footer with a staleness line. SummaryCard and NetFlow format the chain totals, and StableRowCard
 * draws one row and hands it to onOpenToken as a TokenDetail when tapped.
 */
package com.sellero.app

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The peg board: a chain summary, then one card per board row. The feed lives in SelleRoApp, so
 * it loads only when it holds nothing yet; pull-to-refresh and Retry load it again.
 */
@Composable
fun PegScreen(
    feed: PegFeedState,
    onOpenToken: (TokenDetail) -> Unit,
) {
    // Loads launched from this scope belong to this composition and are cancelled when the screen
    // leaves it.
    val scope = rememberCoroutineScope()
    // The effect runs each time the screen enters composition. The isEmpty guard stops a return to
    // this tab from fetching again while the feed still holds rows.
    LaunchedEffect(Unit) { if (feed.items.isEmpty()) feed.load(scope) }

    // The pull indicator follows feed.refreshing, not feed.loading, so the two flags drive
    // different parts of the screen.
    PullToRefreshBox(
        isRefreshing = feed.refreshing,
        onRefresh = { feed.load(scope, isRefresh = true) },
        modifier = Modifier.fillMaxSize(),
    ) {
        // The error is copied into a local so that the when branch can smart-cast it to a non-null
        // String.
        val error = feed.error
        // Loading is checked first, so an earlier error stays hidden while a new load runs.
        when {
            feed.loading -> LoadingState(label = "Loading peg board")
            // Retry calls load without isRefresh, so it takes the same path as the first load.
            error != null -> ErrorState(message = error, onRetry = { feed.load(scope) })
            else -> LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // The Peg tab has no top bar, so the screen draws its own heading.
                item(key = "heading") {
                    Column {
                        Text("SelleRo", color = PegTextPrimary, style = MaterialTheme.typography.headlineMedium)
                        Text("Stablecoin pegs on Solana", color = PegTextSecondary, fontSize = 13.sp)
                    }
                }
                // The summary card appears only once the feed has a summary, and the board rows
                // still show without it.
                feed.summary?.let { summary ->
                    item(key = "summary") { SummaryCard(summary) }
                }
                // The rows sit between the summary and the footer.
                pegScreenRows(feed.items, onOpenToken)
                item(key = "footer") {
                    Column(Modifier.fillMaxWidth().padding(top = 8.dp)) {
                        Text("as tracked by DefiLlama", color = PegTextSecondary, fontSize = 11.sp, fontWeight = FontWeight.Medium)
                        // The age line is added only when the feed marks itself stale, and
                        // updatedAt is formatted for it.
                        if (feed.stale) {
                            Spacer(Modifier.height(2.dp))
                            Text(formatStaleLabel(feed.updatedAt), color = PegTextTertiary, fontSize = 11.sp, fontWeight = FontWeight.Medium)
                        }
                    }
                }
            }
        }
    }
}

/**
 * Lays out the total, the three net-flow windows and the board and tracked counts in a single
 * card.
 */
@Composable
private fun SummaryCard(summary: ChainSummary) {
    PegCard {
        Text("Total on Solana", color = PegTextSecondary, fontSize = 13.sp, fontWeight = FontWeight.Medium)
        Text(formatTotalSupplyUsd(summary.totalSolanaUsd), color = PegTextPrimary, style = MaterialTheme.typography.headlineLarge)
        Spacer(Modifier.height(8.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
            // Each window gets its own column with the same formatting and colouring.
            NetFlow("24h", summary.net24hUsd)
            NetFlow("7d", summary.net7dUsd)
            NetFlow("30d", summary.net30dUsd)
        }
        Spacer(Modifier.height(8.dp))
        // boardCount comes first, so a summary with 12 on the board and 40 tracked reads "12 on
        // the board · 40 tracked".
        Text(
            "${summary.boardCount} on the board · ${summary.trackedCount} tracked",
            color = PegTextTertiary,
            fontSize = 12.sp,
            fontWeight = FontWeight.Medium,
        )
    }
}

@Composable
private fun NetFlow(label: String, value: Double) {
    Column {
        Text("Net $label", color = PegTextSecondary, fontSize = 12.sp)
        // Only a negative value is red; zero and positive flows are green, so 0.0 shows in green.
        Text(formatSignedUsd(value), color = if (value < 0) StateRed else StateGreen, fontSize = 15.sp, fontWeight = FontWeight.Bold)
    }
}

/** A board row; tapping it opens the token. */
@Composable
fun StableRowCard(
    row: StableRow,
    onOpenToken: (TokenDetail) -> Unit,
) {
    // The whole card is the tap target, and the row is converted to a TokenDetail only when it is
    // tapped.
    Card(
        onClick = { onOpenToken(row.toTokenDetail()) },
        shape = RoundedCornerShape(18.dp),
        colors = CardDefaults.cardColors(containerColor = PegSurface),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp),
        border = BorderStroke(1.dp, PegOutline),
    ) {
        Row(modifier = Modifier.fillMaxWidth().padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) lets the left column take the remaining width, so long names shrink and
            // the price column keeps its size.
            Column(modifier = Modifier.weight(1f)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(row.symbol, color = PegTextPrimary, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                    Spacer(Modifier.width(4.dp))
                    // The name is limited to one line and cut with an ellipsis, so a long name
                    // cannot push the row taller.
                    Text(row.name, color = PegTextSecondary, fontSize = 13.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                }
                Spacer(Modifier.height(4.dp))
                Text(formatSolanaCirculating(row.solanaCirculatingUsd), color = PegTextSecondary, fontSize = 13.sp)
            }
            Spacer(Modifier.width(8.dp))
            Column(horizontalAlignment = Alignment.End) {
                // A row without a peg price shows a dash instead of a number.
                Text(row.pegPrice?.let { formatPegPrice(it) } ?: "—", color = PegTextPrimary, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(6.dp))
                PegStateChip(pegState = row.pegState)
            }
        }
    }
}
