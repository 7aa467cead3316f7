/*
 * Loads stablecoin flow data from StablesApiClient.getFlows and shows it as one scrolling list of
 * four sections. Each section shows its rows, or a message when it has none, and a footer follows
 * them. All results, the freshness info and the loading, refreshing and error flags live in
 * remembered state that load() rewrites from a coroutine. The first load runs from LaunchedEffect,
 * and later loads come from pull-to-refresh or the retry button. Tapping a row turns it into a
 * TokenDetail and passes it up through onOpenToken.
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
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch

/**
 * State is held with remember, so it survives recomposition but resets when the screen leaves
 * composition and loads again on return.
 */
@Composable
fun FlowsScreen(
    onOpenToken: (TokenDetail) -> Unit,
) {
    // Loads launched in this scope are cancelled when the screen leaves composition, so no state
    // write happens after that.
    val scope = rememberCoroutineScope()
    var inflow by remember { mutableStateOf<List<StableRow>>(emptyList()) }
    var outflow by remember { mutableStateOf<List<StableRow>>(emptyList()) }
    var depegWatch by remember { mutableStateOf<List<StableRow>>(emptyList()) }
    var rising30d by remember { mutableStateOf<List<StableRow>>(emptyList()) }
    var updatedAt by remember { mutableStateOf<String?>(null) }
    var stale by remember { mutableStateOf(false) }
    // This starts true so the first frame shows LoadingState, not four empty sections, before the
    // LaunchedEffect load starts.
    var loading by remember { mutableStateOf(true) }
    // This is kept apart from loading so a pull-to-refresh keeps the current list on screen under
    // the indicator instead of swapping in LoadingState.
    var refreshing by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }

    // isRefresh only picks which flag to raise; the fetch and the result handling are the same for
    // both paths.
    fun load(isRefresh: Boolean = false) {
        scope.launch {
            if (isRefresh) refreshing = true else loading = true
            // The old error is cleared first so a successful reload falls through to the list
            // branch.
            error = null
            // On failure the previous lists stay as they were. When the exception has no message,
            // the fixed fallback text is shown.
            runCatching { StablesApiClient.getFlows() }
                .onSuccess { flows ->
                    inflow = flows.inflow24h
                    outflow = flows.outflow24h
                    depegWatch = flows.depegWatch
                    rising30d = flows.rising30d
                    updatedAt = flows.updatedAt
                    stale = flows.stale
                }
                .onFailure { error = it.message ?: "Failed to load flows" }
            // Both flags are reset after either outcome, so the spinner or the refresh indicator
            // always stops once the call finishes.
            loading = false
            refreshing = false
        }
    }

    // With Unit as the key, this runs once per entry into composition, not on each recomposition.
    LaunchedEffect(Unit) { load(isRefresh = false) }

    PullToRefreshBox(
        isRefreshing = refreshing,
        onRefresh = { load(isRefresh = true) },
        modifier = Modifier.fillMaxSize()
    ) {
        // Branch order sets priority. A failed refresh shows ErrorState even though the old lists
        // are still held, because error is checked before the list.
        when {
            loading -> LoadingState(label = "Loading flows")
            // Retry uses the default isRefresh=false, so it shows the full LoadingState rather
            // than the pull indicator.
            error != null -> ErrorState(message = error!!, onRetry = { load() })
            else -> LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(start = 16.dp, top = 8.dp, end = 16.dp, bottom = 16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // List order sets display order. Each entry pairs its rows with the empty-state
                // text and the delta field its cards show.
                val sections = listOf(
                    FlowSection("Inflow leaders 24h", inflow, "Quiet day — no inflows above $100K", FlowDeltaKind.CHANGE_24H),
                    FlowSection("Outflow watch 24h", outflow, "Quiet day — no outflows above $100K", FlowDeltaKind.CHANGE_24H),
                    FlowSection("Depeg watch", depegWatch, "No peg-distance data right now", FlowDeltaKind.DISTANCE),
                    FlowSection("Rising on Solana 30d", rising30d, "No coins grew ≥ $100K over 30d", FlowDeltaKind.CHANGE_30D),
                )

                // Each section adds a header item, then either one empty-message item or one item
                // per row.
                sections.forEach { section ->
                    item(key = "header-${section.title}") {
                        // This Spacer adds extra gap above each header on top of the 12dp item
                        // spacing.
                        Column {
                            Spacer(Modifier.height(8.dp))
                            PegSectionHeader(title = section.title)
                        }
                    }

                    if (section.rows.isEmpty()) {
                        item(key = "empty-${section.title}") {
                            Text(
                                text = section.emptyText,
                                color = PegTextSecondary,
                                fontSize = 13.sp,
                                fontWeight = FontWeight.Medium,
                                modifier = Modifier.padding(vertical = 4.dp)
                            )
                        }
                    } else {
                        // Keys join title and row id so one coin can appear in several sections.
                        // Row ids must still be unique within a section, because lazy keys must be
                        // unique.
                        items(section.rows, key = { "${section.title}-${it.id}" }) { row ->
                            FlowRowCard(
                                row = row,
                                deltaKind = section.deltaKind,
                                onOpenToken = onOpenToken
                            )
                        }
                    }
                }

                // The footer is always the last item, after all four sections.
                item(key = "footer") {
                    Column(modifier = Modifier.fillMaxWidth().padding(top = 8.dp)) {
                        Text("as tracked by DefiLlama", color = PegTextSecondary, fontSize = 11.sp, fontWeight = FontWeight.Medium)
                        // The stale label appears only when the response marked the data stale.
                        // updatedAt may still be null here.
                        if (stale) {
                            Spacer(Modifier.height(2.dp))
                            Text(formatStaleLabel(updatedAt), color = PegTextTertiary, fontSize = 11.sp, fontWeight = FontWeight.Medium)
                        }
                    }
                }
            }
        }
    }
}

/**
 * Each card shows the coin's identity and Solana circulating amount on the left, and the section's
 * delta value and a peg chip on the right.
 */
@Composable
private fun FlowRowCard(
    row: StableRow,
    deltaKind: FlowDeltaKind,
    onOpenToken: (TokenDetail) -> Unit,
) {
    // The whole card is the click target. The row is converted to a TokenDetail only when it is
    // tapped.
    Card(
        onClick = { onOpenToken(row.toTokenDetail()) },
        shape = RoundedCornerShape(18.dp),
        colors = CardDefaults.cardColors(containerColor = PegSurface),
        elevation = CardDefaults.cardElevation(
            defaultElevation = 0.dp,
            pressedElevation = 0.dp,
            focusedElevation = 0.dp,
            hoveredElevation = 0.dp
        ),
        border = BorderStroke(1.dp, PegOutline)
    ) {
        Row(modifier = Modifier.fillMaxWidth().padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) gives the left column only the leftover width, so the right-hand value
            // keeps its full size while name and circulating text are cut with an ellipsis.
            Column(modifier = Modifier.weight(1f)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(row.symbol, color = PegTextPrimary, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                    Spacer(Modifier.width(4.dp))
                    Text(
                        row.name,
                        color = PegTextSecondary,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Medium,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                }
                Spacer(Modifier.height(4.dp))
                Text(
                    formatSolanaCirculating(row.solanaCirculatingUsd),
                    color = PegTextSecondary,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Medium,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
            }
            Spacer(Modifier.width(8.dp))
            Column(horizontalAlignment = Alignment.End) {
                // The section's deltaKind picks which field is shown. For example, change24hUsd of
                // -1500 is red, while exactly 0 is green because only values below zero are red.
                when (deltaKind) {
                    FlowDeltaKind.CHANGE_24H -> {
                        val value = row.change24hUsd
                        Text(formatSignedUsd(value), color = if (value < 0) StateRed else StateGreen, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                    }
                    FlowDeltaKind.CHANGE_30D -> {
                        val value = row.change30dUsd
                        Text(formatSignedUsd(value), color = if (value < 0) StateRed else StateGreen, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                    }
                    FlowDeltaKind.DISTANCE -> {
                        // When the formatter returns null, a dash is shown. The colour is amber
                        // whatever the distance is.
                        Text(formatDistanceFromDollar(row.pegDistancePct) ?: "—", color = StateAmber, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                    }
                }
                Spacer(Modifier.height(6.dp))
                // The peg-state chip sits under the delta value in every section.
                PegStateChip(pegState = row.pegState)
            }
        }
    }
}
