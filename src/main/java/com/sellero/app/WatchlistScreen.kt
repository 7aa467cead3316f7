/*
 * Lists the pinned rows under a top bar whose arrow, like the system back, calls onBack. Rows are
 * read from WatchlistStore.all() each time the Scaffold content recomposes, so a pin removed
 * elsewhere is gone once this screen composes again. Each row is drawn by StableRowCard, which is
 * given onOpenToken.
 */
package com.sellero.app

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** The pinned pegs, read from WatchlistStore; a tap opens the token. */
@Composable
fun WatchlistScreen(
    onBack: () -> Unit,
    onOpenToken: (TokenDetail) -> Unit,
) {
    // Registered only while this screen is composed, so system back leaves the watchlist instead
    // of reaching the handler behind it.
    BackHandler(onBack = onBack)
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Watchlist", color = PegTextPrimary) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back", tint = PegTextPrimary)
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = PegBackground),
            )
        },
    ) { padding ->
        val rows = WatchlistStore.all()
        LazyColumn(
            Modifier.padding(padding).padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            contentPadding = PaddingValues(top = 6.dp, bottom = 16.dp),
        ) {
            // An empty store gives one hint item instead of a blank list; the items call below
            // then adds nothing.
            if (rows.isEmpty()) {
                item {
                    Text("Nothing pinned yet. Star a coin on its detail screen.", color = PegTextSecondary, fontSize = 13.sp)
                }
            }
            // Keys each card by row id so Compose keeps card state with its row; LazyColumn throws
            // if two rows share an id.
            items(rows, key = { it.id }) { row -> StableRowCard(row, onOpenToken) }
        }
    }
}
