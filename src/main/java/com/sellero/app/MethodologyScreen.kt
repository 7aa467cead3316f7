/*
 * Shows a fixed list of methodology paragraphs in a scrollable column under a top bar with a back
 * arrow. Each paragraph of the constant text list is drawn inside its own card. The system back
 * gesture and the toolbar arrow both call the same onBack callback, so the caller controls
 * navigation. The screen holds no state of its own.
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
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * How this app's numbers are produced and what bounds its claims.
 */
private val METHODOLOGY_SECTIONS = listOf(
    "SelleRo displays stablecoin peg prices and supply as reported by DefiLlama's public " +
        "stablecoins API and Jupiter's public token API. Figures may lag real-time chain state.",
    "Peg distance is computed only for coins DefiLlama tags as USD-pegged (pegType=peggedUSD). " +
        "Non-USD coins (EUR, GBP, JPY, KRW, AUD pegs) are shown supply-only.",
    "Some coins have no live price from the source; their peg state reads \"NO PRICE\" rather " +
        "than a fabricated number. Outlier prices are shown as-reported with their source label; " +
        "a strange peg price usually means a broken upstream feed, not a real depeg.",
    "The chain-level headline counts every stablecoin DefiLlama tracks on Solana. The board lists " +
        "only coins with a verified routable token on Jupiter, so every listed coin can be traded " +
        "from its detail screen.",
    "\"Rising on Solana\" = fastest 30-day supply growth among tracked coins (≥\$100K); it is not " +
        "a launch announcement list. New listings appear only once DefiLlama tracks them.",
    "Quotes are estimates; a swap is \"Submitted\" only after your wallet returns a signature. " +
        "SelleRo never holds funds, takes custody, or asks for private keys. Not financial " +
        "advice; no affiliation with DefiLlama, Jupiter, or any issuer.",
)

/**
 * The opt-in is required because Material3 marks TopAppBar and its colour defaults as experimental
 * API.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MethodologyScreen(onBack: () -> Unit) {
    // Sends the system back press to the same callback as the toolbar arrow while this screen is
    // composed. Without it, the press would go to whatever back handler sits beneath instead of
    // onBack.
    BackHandler(onBack = onBack)
    // The padding passed into the content lambda reserves space for the top bar. The list applies
    // it before its own 16 dp side inset so the first card is not drawn underneath the bar.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Methodology", color = PegTextPrimary) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        // The "Back" string is the content description that accessibility services
                        // announce for this icon.
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back", tint = PegTextPrimary)
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = PegBackground),
            )
        },
    ) { padding ->
        LazyColumn(
            Modifier.padding(padding).padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
            contentPadding = PaddingValues(top = 6.dp, bottom = 32.dp),
        ) {
            // No key is supplied, so each card is identified by its position in the list. The list
            // is a constant, so those positions never shift between compositions.
            items(METHODOLOGY_SECTIONS) { paragraph ->
                PegCard {
                    Text(paragraph, color = PegTextPrimary, fontWeight = FontWeight.SemiBold)
                }
            }
        }
    }
}
