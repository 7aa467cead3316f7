/*
 * Shows one token full-screen: a top bar with back and a watchlist star, then a scrolling column
 * with the header, the peg extras and a trade card. The wallet state arrives as a constructor
 * value, and this class never changes it. Connect results go out through onWalletChanged and come
 * back as a new WalletState. A trade runs in three steps: the user picks a side and enters an
 * amount, gets a quote from ApiClient, then swaps. The swap asks the backend to prepare a
 * transaction for the wallet's public key and has walletController sign and send it, and the
 * returned signature is shown.
 */
package com.sellero.app

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.outlined.StarBorder
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch

/** Mint of wrapped SOL, the other side of every trade. */
private const val SOL_MINT = "So11111111111111111111111111111111111111112"

/**
 * The token detail: header, peg extras and the trade card. It replaces the whole shell while open;
 * back (the arrow or the system) only clears the selection.
 */
class TokenDetailRoute(
    private val wallet: WalletState,
    private val walletController: WalletController,
    private val token: TokenDetail,
    private val onBack: () -> Unit,
    private val onWalletChanged: (WalletState) -> Unit,
) {
    /**
     * Builds the screen around the fixed token given to the constructor.
     */
    @Composable
    fun Content() {
        // While the route is composed, the system back gesture calls onBack instead of leaving the
        // activity.
        BackHandler(onBack = onBack)
        // The star shows only when a peg row is known for this mint.
        val row = StablesApiClient.cachedRowForMint(token.mintAddress)
        Scaffold(
            topBar = {
                TopAppBar(
                    title = { Text(token.symbol, color = PegTextPrimary) },
                    navigationIcon = {
                        IconButton(onClick = onBack) {
                            // The arrow uses the same onBack as the system gesture, so both leave
                            // the same way.
                            Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back", tint = PegTextPrimary)
                        }
                    },
                    actions = {
                        if (row != null) {
                            // Whether the star is filled is read from WatchlistStore by the row's
                            // id, not by the mint.
                            val starred = WatchlistStore.isStarred(row.id)
                            // The toggle receives the whole cached row, not just its id.
                            IconButton(onClick = { WatchlistStore.toggle(row) }) {
                                Icon(
                                    if (starred) Icons.Filled.Star else Icons.Outlined.StarBorder,
                                    if (starred) "Unpin from watchlist" else "Pin to watchlist",
                                    tint = if (starred) StateAmber else PegTextSecondary,
                                )
                            }
                        }
                    },
                    colors = TopAppBarDefaults.topAppBarColors(containerColor = PegBackground),
                )
            },
            containerColor = PegBackground,
        ) { padding ->
            Column(
                Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp),
            ) {
                // The header, extras and trade card are spaced 16dp apart in the scrolling column.
                Header()
                PegExtrasCard(token)
                TradeCard()
            }
        }
    }

    @Composable
    private fun Header() {
        // The avatar sits beside the name and symbol, centred vertically with them.
        Row(verticalAlignment = Alignment.CenterVertically) {
            Avatar(token.imageUri, token.symbol)
            Spacer(Modifier.width(12.dp))
            Column {
                Text(token.name, color = PegTextPrimary, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                Text(token.symbol, color = PegTextSecondary, fontSize = 13.sp)
            }
        }
        Column {
            // The price line appears only when a price is known, and search tokens mapped by
            // toTokenDetail have none.
            token.price?.let { Text(formatCurrency(it), color = PegTextPrimary, fontSize = 24.sp, fontWeight = FontWeight.Bold) }
            Text("Market cap ${formatCurrency(token.marketCap)}", color = PegTextSecondary, fontSize = 13.sp)
            // A zero volume is hidden rather than shown as a zero amount.
            if (token.volume24h > 0) Text("24h volume ${formatCurrency(token.volume24h)}", color = PegTextSecondary, fontSize = 13.sp)
            // toTokenDetail sets holderCount to 0.0, so tokens opened from search never show a
            // holders line.
            if (token.holderCount > 0) Text("Holders ${formatCompact(token.holderCount)}", color = PegTextSecondary, fontSize = 13.sp)
        }
    }

    /** Buy (SOL → token) or sell (token → SOL) through a quote, then the wallet's signature. */
    @Composable
    private fun TradeCard() {
        // Quote and swap work is launched in this scope, so it stops if the card leaves
        // composition.
        val scope = rememberCoroutineScope()
        // The card starts on Buy. Each trade field is kept in remember, which holds it only while
        // the route stays composed.
        var buy by remember { mutableStateOf(true) }
        // The amount is kept as the raw text the user typed and parsed below.
        var amount by remember { mutableStateOf("") }
        var quote by remember { mutableStateOf<SwapQuote?>(null) }
        var signature by remember { mutableStateOf<String?>(null) }
        var error by remember { mutableStateOf<String?>(null) }
        var busy by remember { mutableStateOf(false) }
        // "0.5" gives 0.5, while "", "abc", "0" and "-1" all give null, which disables both the
        // quote and the swap buttons.
        val value = amount.toDoubleOrNull()?.takeIf { it > 0 }
        // Buying spends SOL for the token, and selling spends the token for SOL. The two mints are
        // swapped together.
        val inputMint = if (buy) SOL_MINT else token.mintAddress
        val outputMint = if (buy) token.mintAddress else SOL_MINT

        // Runs one step of the trade; a failure shows its message and leaves the card usable.
        fun step(block: suspend () -> Unit) {
            // Only one step should run at a time, because busy disables both buttons while a step
            // is in flight.
            scope.launch {
                busy = true
                // A new step clears the previous error before it starts.
                error = null
                // A failure without a message still shows text, using the fallback "Trade failed".
                runCatching { block() }.onFailure { error = it.message ?: "Trade failed" }
                // busy is cleared after both success and failure, so the buttons come back either
                // way.
                busy = false
            }
        }

        PegCard {
            Text("Trade", color = PegTextPrimary, fontSize = 16.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(10.dp))
            // Until a wallet is connected, the card shows only the connect button and any wallet
            // error.
            if (!wallet.connected) {
                Button(
                    onClick = {
                        scope.launch {
                            // The first update marks the wallet as connecting and clears the old
                            // error, which disables the button during the attempt.
                            onWalletChanged(wallet.copy(connecting = true, error = null))
                            // The second update is either the connected state from connect() or a
                            // fresh WalletState that carries only the failure message.
                            onWalletChanged(
                                runCatching { walletController.connect() }
                                    .getOrElse { WalletState(error = it.message ?: "Wallet connection failed") },
                            )
                        }
                    },
                    enabled = !wallet.connecting,
                    modifier = Modifier.fillMaxWidth(),
                ) { Text("Connect wallet to trade") }
                wallet.error?.let { Text(it, color = StateRed, fontSize = 13.sp, modifier = Modifier.padding(top = 8.dp)) }
            } else {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Choosing a side clears the quote and the signature, so a quote for the other
                    // direction can never be swapped.
                    listOf(true to "Buy", false to "Sell").forEach { (side, label) ->
                        FilterChip(
                            selected = buy == side,
                            onClick = { buy = side; quote = null; signature = null },
                            label = { Text(label) },
                        )
                    }
                }
                // Editing the amount also clears the quote, so the Swap button only appears for a
                // quote that matches the current text.
                OutlinedTextField(
                    value = amount,
                    onValueChange = { amount = it; quote = null; signature = null },
                    label = { Text("Amount (${if (buy) "SOL" else token.symbol})") },
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                    modifier = Modifier.fillMaxWidth(),
                )
                Spacer(Modifier.height(10.dp))
                // The button is enabled only while value is non-null, so the !! holds whenever it
                // can be clicked.
                Button(
                    onClick = { step { quote = ApiClient.getSwapQuote(inputMint, outputMint, value!!) } },
                    enabled = value != null && !busy,
                    modifier = Modifier.fillMaxWidth(),
                ) { Text("Get quote") }
                // The quote block, including the Swap button, exists only while a quote matches
                // the current side and amount.
                quote?.let { q ->
                    Spacer(Modifier.height(10.dp))
                    // The output unit is the opposite of the input: the token's symbol when buying
                    // and SOL when selling.
                    Text("Estimated output ${q.outputAmount} ${if (buy) token.symbol else "SOL"}", color = PegTextPrimary, fontSize = 14.sp)
                    // A null price impact shows a dash, and a value of "0.12" reads "0.12%".
                    Text("Price impact ${q.priceImpact?.let { "$it%" } ?: "—"}", color = PegTextSecondary, fontSize = 13.sp)
                    Spacer(Modifier.height(10.dp))
                    Button(
                        onClick = {
                            step {
                                // The swap is prepared for the connected wallet's public key, with
                                // the same mints and amount that produced the quote.
                                val preparation = ApiClient.prepareSwap(
                                    owner = wallet.publicKey,
                                    inputMint = inputMint,
                                    outputMint = outputMint,
                                    amount = value!!,
                                )
                                // The signature is stored only after signAndSend returns. If
                                // preparing or signing fails, no signature is set and the error is
                                // shown.
                                signature = walletController.signAndSend(preparation.transaction)
                            }
                        },
                        enabled = value != null && !busy,
                        modifier = Modifier.fillMaxWidth(),
                    ) { Text("Swap") }
                }
                // A submitted swap shows a confirmation with the signature shortened by
                // shortAddress.
                signature?.let {
                    Spacer(Modifier.height(10.dp))
                    Text("Submitted", color = StateGreen, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                    Text(shortAddress(it), color = PegTextSecondary, fontSize = 13.sp)
                }
                // The trade error sits at the bottom of the card and is separate from the wallet's
                // own error.
                error?.let { Text(it, color = StateRed, fontSize = 13.sp, modifier = Modifier.padding(top = 8.dp)) }
            }
        }
    }
}
