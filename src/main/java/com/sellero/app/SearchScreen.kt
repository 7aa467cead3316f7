/*
 * Renders a search field and lists results from two lookups run at the same time:
 * StablesApiClient, capped at 25 rows, and ApiClient. The caller owns the query and receives each
 * edit through onQueryChange. A LaunchedEffect keyed on the query and a retry counter waits for a
 * pause in typing, runs both calls, and writes the results into remembered state. The layout reads
 * that state to choose a loading, error, prompt, no-match or result view. Stable rows come first,
 * then a headed section of broader tokens, and each card hands a TokenDetail to onOpenToken.
 */
package com.sellero.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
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
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.async
import kotlinx.coroutines.delay

/**
 * Searches the stable universe and a broader token index in parallel. Stablecoin matches
 * are listed first; broader matches follow in their own labeled section.
 */
@Composable
fun SearchScreen(
    query: String,
    onQueryChange: (String) -> Unit,
    onOpenToken: (TokenDetail) -> Unit
) {
    // Results of the last completed stable search; a blank query clears them, and a failed stable
    // call leaves them empty.
    var stableRows by remember { mutableStateOf<List<StableRow>>(emptyList()) }
    // Broader search result; null means no result yet, a failed call or a blank query, and the
    // layout treats null the same as an empty token list.
    var fallback by remember { mutableStateOf<SearchResults?>(null) }
    var loading by remember { mutableStateOf(false) }
    // Set only when both searches fail, so a single failing source never hides the other's
    // results.
    var error by remember { mutableStateOf<String?>(null) }
    // Bumping this counter changes an effect key, which reruns the search for the same query.
    var retry by remember { mutableStateOf(0) }

    // Compose cancels the running coroutine whenever query or retry changes, including its delay
    // and its async children. For example, typing "u", "s", "d" within 300ms cancels the first two
    // runs, so only "usd" reaches the network.
    LaunchedEffect(query, retry) {
        val q = query.trim()
        // A whitespace-only query resets all state here, and the layout then shows the prompt view
        // because query.isBlank() is also true there.
        if (q.isBlank()) {
            stableRows = emptyList()
            fallback = null
            error = null
            loading = false
            return@LaunchedEffect
        }
        // Debounce keystrokes — 300ms quiet period before we hit the network.
        delay(300)
        // Loading turns on only after the debounce, so during the 300ms wait the previous results
        // stay on screen.
        loading = true
        error = null
        // Each coroutine writes only its own pair of locals, and both are read after both awaits.
        var stables: List<StableRow> = emptyList()
        var stablesFailed = false
        var broad: SearchResults? = null
        var broadFailed = false
        // Run both searches in parallel; neither blocks on the other.
        val stablesJob = async {
            // runCatching turns any exception into a failure flag, so one search failing does not
            // cancel the other.
            runCatching { StablesApiClient.search(q, limit = 25) }
                .onSuccess { stables = it }
                .onFailure { stablesFailed = true }
        }
        val broadJob = async {
            runCatching { ApiClient.search(q) }
                .onSuccess { broad = it }
                .onFailure { broadFailed = true }
        }
        // Waiting for both calls means the UI updates once, with both sections together.
        stablesJob.await()
        broadJob.await()
        // If only one call fails, its section is empty and no error is shown.
        if (stablesFailed && broadFailed) {
            error = "Search failed — check your connection and try again."
        }
        // Results are stored even when an error is set, but the when below checks error before it
        // reads them.
        stableRows = stables
        fallback = broad
        loading = false
    }

    Column(Modifier.fillMaxSize()) {
        TextField(
            value = query,
            onValueChange = onQueryChange,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 8.dp),
            textStyle = MaterialTheme.typography.bodyMedium.copy(color = PegTextPrimary),
            placeholder = { Text("Search symbol or name") },
            leadingIcon = { Icon(Icons.Filled.Search, contentDescription = null, tint = PegTextSecondary) },
            singleLine = true,
            shape = RoundedCornerShape(12.dp),
            colors = TextFieldDefaults.colors(
                focusedTextColor = PegTextPrimary,
                unfocusedTextColor = PegTextPrimary,
                focusedContainerColor = PegSurfaceHigh,
                unfocusedContainerColor = PegSurfaceHigh,
                disabledContainerColor = PegSurfaceHigh,
                cursorColor = TealBright,
                focusedIndicatorColor = Color.Transparent,
                unfocusedIndicatorColor = Color.Transparent,
                disabledIndicatorColor = Color.Transparent
            ),
            trailingIcon = {
                if (query.isNotEmpty()) {
                    IconButton(onClick = { onQueryChange("") }) {
                        Icon(Icons.Filled.Close, "Clear", tint = PegTextSecondary)
                    }
                }
            },
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
            keyboardActions = KeyboardActions(onSearch = { })
        )

        // Order matters: loading takes priority over error, error over the blank prompt, and the
        // prompt over the empty and result views.
        when {
            loading -> LoadingState("Searching")
            // The double bang is needed because Kotlin cannot smart-cast a delegated local var;
            // tapping retry increments the counter and restarts the effect.
            error != null -> ErrorState(error!!) { retry++ }
            query.isBlank() -> {
                Box(Modifier.fillMaxSize()) {
                    Column(Modifier.align(Alignment.Center), horizontalAlignment = Alignment.CenterHorizontally) {
                        Text("Search the stablecoin universe", color = PegTextPrimary, fontWeight = FontWeight.Bold)
                        Spacer(Modifier.height(6.dp))
                        Text(
                            "Find any dollar on Solana by symbol or name.",
                            color = PegTextSecondary,
                            fontSize = 13.sp
                        )
                    }
                }
            }
            // This view appears only when both sources came back empty or failed without setting
            // error, for example when stables returned nothing and broad was null.
            stableRows.isEmpty() && (fallback?.tokens.orEmpty()).isEmpty() -> {
                Box(Modifier.fillMaxSize()) {
                    Column(Modifier.align(Alignment.Center), horizontalAlignment = Alignment.CenterHorizontally) {
                        Text("No matches for '$query'", color = PegTextPrimary, fontWeight = FontWeight.Bold)
                        Spacer(Modifier.height(6.dp))
                        Text("Try a different symbol or name.", color = PegTextSecondary, fontSize = 13.sp)
                    }
                }
            }
            else -> {
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // Skipping an empty stable section lets the broader header sit at the top of
                    // the list.
                    if (stableRows.isNotEmpty()) {
                        // Lazy list keys must be unique across the whole list, so the prefixes
                        // keep a stable id from colliding with a broad mint address.
                        items(stableRows, key = { "stable-${it.id}" }) { row ->
                            StableResultCard(row, onOpenToken)
                        }
                    }
                    val broad = fallback?.tokens.orEmpty()
                    if (broad.isNotEmpty()) {
                        // The header is emitted only when broad tokens exist, so it never sits
                        // over an empty section.
                        item(key = "broader-header") {
                            Text(
                                "Broader matches · Pump.fun",
                                color = PegTextSecondary,
                                style = MaterialTheme.typography.labelMedium,
                                modifier = Modifier.padding(top = 12.dp, bottom = 4.dp)
                            )
                        }
                        items(broad, key = { "broad-${it.mintAddress}" }) { token ->
                            TokenResultCard(token, onOpenToken)
                        }
                    }
                }
            }
        }
    }
}

@Composable
fun StableResultCard(row: StableRow, onOpenToken: (TokenDetail) -> Unit) {
    // A row without a mint cannot be turned into an openable token, so the card is disabled when
    // tokenMint is null or blank.
    val canOpen = !row.tokenMint.isNullOrBlank()
    // The canOpen check inside onClick repeats the enabled flag, so row.toTokenDetail() runs only
    // for rows that have a mint.
    Card(
        onClick = { if (canOpen) onOpenToken(row.toTokenDetail()) },
        enabled = canOpen,
        shape = RoundedCornerShape(18.dp),
        colors = CardDefaults.cardColors(containerColor = PegSurface),
        elevation = CardDefaults.cardElevation(
            defaultElevation = 0.dp,
            pressedElevation = 0.dp,
            focusedElevation = 0.dp,
            hoveredElevation = 0.dp
        )
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Avatar(row.iconUri, row.symbol)
            Spacer(Modifier.width(12.dp))
            // Weight 1f gives the text column all width left after the avatar and chip, so a long
            // name is ellipsized instead of pushing the chip off-screen.
            Column(Modifier.weight(1f)) {
                Text(row.symbol, color = TealBright, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                Text(row.name, color = PegTextSecondary, fontSize = 13.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                Text(formatSolanaCirculating(row.solanaCirculatingUsd), color = PegTextSecondary, fontSize = 12.sp)
            }
            Spacer(Modifier.width(8.dp))
            // The peg chip sits at the trailing edge and is drawn whether or not the card is
            // enabled.
            PegStateChip(row.pegState)
        }
    }
}

@Composable
fun TokenResultCard(token: TokenBasic, onOpenToken: (TokenDetail) -> Unit) {
    // Unlike StableResultCard, this card is always enabled, since every TokenBasic is converted
    // without a mint check.
    Card(
        // Broader results open through the same detail surface as stablecoins.
        onClick = { onOpenToken(token.toTokenDetail()) },
        shape = RoundedCornerShape(18.dp),
        colors = CardDefaults.cardColors(containerColor = PegSurface),
        elevation = CardDefaults.cardElevation(
            defaultElevation = 0.dp,
            pressedElevation = 0.dp,
            focusedElevation = 0.dp,
            hoveredElevation = 0.dp
        )
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Avatar(token.imageUri, token.symbol)
            Spacer(Modifier.width(12.dp))
            Column(Modifier.weight(1f)) {
                Text(token.symbol, color = TealBright, fontWeight = FontWeight.Bold)
                Text(token.name, color = PegTextSecondary, maxLines = 1, overflow = TextOverflow.Ellipsis)
                // Market cap is prefixed with "MC" and formatted by formatCurrency.
                Text("MC ${formatCurrency(token.marketCap)}", color = PegTextSecondary, style = MaterialTheme.typography.bodySmall)
            }
        }
    }
}
