/*
 * Shows the profile area: a router composable picks one full-screen view from three caller-owned
 * flags, and otherwise falls back to a root list of the wallet, watchlist, about links and
 * version. The flags live with the caller. Each sub-screen's back action only asks the caller to
 * clear its own flag, and each root row only asks it to set one. The root list fetches the SOL
 * balance of the connected wallet in a keyed effect and keeps it in local state. Disconnecting and
 * copying the address run from the same list.
 */
package com.sellero.app

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.widget.Toast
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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.OpenInNew
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Logout
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.util.Locale
import kotlinx.coroutines.launch

/**
 * Holds no state of its own. Which view shows depends only on the three flags passed in, and every
 * transition goes back out through the matching change callback.
 */
@Composable
fun MeScreen(
    wallet: WalletState,
    walletController: WalletController,
    onWalletChanged: (WalletState) -> Unit,
    onOpenToken: (TokenDetail) -> Unit,
    showWalletConnect: Boolean,
    onShowWalletConnectChange: (Boolean) -> Unit,
    showWatchlist: Boolean,
    onShowWatchlistChange: (Boolean) -> Unit,
    showMethodology: Boolean,
    onShowMethodologyChange: (Boolean) -> Unit
) {
    // Branches are tested in order, so when several flags are true the first one wins. For
    // example, with showWatchlist and showMethodology both true, the watchlist shows. Its back
    // action clears only showWatchlist, so the methodology screen appears next rather than the
    // root.
    when {
        showWalletConnect -> WalletConnectScreen(
            wallet = wallet,
            walletController = walletController,
            onWalletChanged = onWalletChanged,
            onBack = { onShowWalletConnectChange(false) }
        )
        showWatchlist -> WatchlistScreen(
            onBack = { onShowWatchlistChange(false) },
            onOpenToken = onOpenToken
        )
        showMethodology -> MethodologyScreen(onBack = { onShowMethodologyChange(false) })
        else -> MeRoot(
            wallet = wallet,
            walletController = walletController,
            onWalletChanged = onWalletChanged,
            onConnect = { onShowWalletConnectChange(true) },
            onOpenWatchlist = { onShowWatchlistChange(true) },
            onOpenMethodology = { onShowMethodologyChange(true) }
        )
    }
}

// Mint sent with the wallet balance request; only the SOL amount is read.
private const val BALANCE_PROBE_MINT = "EPjFWdd5AufqSSqeM2qN1xzybapC8G4wEGGkZwyTDt1v"

/**
 * Renders the root list and owns the balance state. Wallet changes are reported upward through
 * onWalletChanged and never stored here. Navigation is delegated to the three callbacks.
 */
@Composable
private fun MeRoot(
    wallet: WalletState,
    walletController: WalletController,
    onWalletChanged: (WalletState) -> Unit,
    onConnect: () -> Unit,
    onOpenWatchlist: () -> Unit,
    onOpenMethodology: () -> Unit
) {
    val context = LocalContext.current
    val clipboard = LocalClipboardManager.current
    // Scope tied to this composition, used so the disconnect click can launch a coroutine outside
    // the composition.
    val scope = rememberCoroutineScope()
    // Together with balanceLoaded this encodes three states: a null balance with loaded false
    // means loading, a null balance with loaded true means failed, and a non-null value is shown.
    var solBalance by remember { mutableStateOf<Double?>(null) }
    var balanceLoaded by remember { mutableStateOf(false) }

    // The effect restarts only when publicKey changes. A change in connected alone, with the same
    // key, does not run it again.
    LaunchedEffect(wallet.publicKey) {
        // Resets both fields before returning, so an empty or disconnected wallet leaves no old
        // balance behind. It also makes the next key show the loading text.
        if (!wallet.connected || wallet.publicKey.isBlank()) {
            solBalance = null
            balanceLoaded = false
            return@LaunchedEffect
        }
        // runCatching turns any exception from the request into null. That null then shows as
        // "unavailable" instead of crashing the effect.
        val balance = runCatching {
            ApiClient.getWalletBalance(wallet.publicKey, BALANCE_PROBE_MINT)
        }.getOrNull()
        solBalance = balance?.sol
        // Set after the request whether it succeeded or not; this ends the loading state.
        balanceLoaded = true
    }

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(start = 16.dp, top = 8.dp, end = 16.dp, bottom = 16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // Every item has a fixed string key, so the list keeps item identity and per-item
        // remembered state across recompositions.
        item(key = "wallet-header") {
            Text("Wallet", color = PegTextPrimary, fontSize = 14.sp, fontWeight = FontWeight.Bold)
        }
        item(key = "wallet-card") {
            if (wallet.connected) {
                Card(
                    shape = RoundedCornerShape(18.dp),
                    colors = CardDefaults.cardColors(containerColor = PegSurface),
                    elevation = CardDefaults.cardElevation(defaultElevation = 0.dp),
                    border = BorderStroke(1.dp, PegOutline)
                ) {
                    Column(modifier = Modifier.fillMaxWidth().padding(16.dp)) {
                        // Shows the shortened form of the key, while the copy button below copies
                        // the full key.
                        Text(
                            text = shortAddress(wallet.publicKey),
                            color = PegTextPrimary,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.SemiBold,
                            fontFamily = FontFamily.Monospace
                        )
                        // The label row and its spacer appear only when the label is non-null and
                        // not blank.
                        wallet.accountLabel?.takeIf { it.isNotBlank() }?.let { label ->
                            Spacer(Modifier.height(2.dp))
                            Text(label, color = PegTextSecondary, fontSize = 13.sp)
                        }
                        Spacer(Modifier.height(4.dp))
                        Text(
                            text = when {
                                // Four decimals with Locale.US, so the separator is always a dot.
                                // For example, 1.23456 renders as "1.2346 SOL" on any device
                                // locale.
                                solBalance != null -> "%.4f SOL".format(Locale.US, solBalance)
                                balanceLoaded -> "SOL balance unavailable"
                                else -> "Loading balance…"
                            },
                            color = PegTextSecondary,
                            fontSize = 13.sp,
                            fontWeight = FontWeight.Medium
                        )
                        Spacer(Modifier.height(4.dp))
                        Row(verticalAlignment = Alignment.Top) {
                            IconButton(
                                onClick = {
                                    clipboard.setText(AnnotatedString(wallet.publicKey))
                                    Toast.makeText(context, "Address copied", Toast.LENGTH_SHORT).show()
                                },
                                modifier = Modifier.size(48.dp)
                            ) {
                                Icon(
                                    Icons.Filled.ContentCopy,
                                    contentDescription = "Copy address",
                                    tint = PegTextPrimary,
                                    modifier = Modifier.size(22.dp)
                                )
                            }
                            IconButton(
                                onClick = {
                                    scope.launch {
                                        // First reports a copy marked disconnected with its label
                                        // cleared, so the card switches to the connect prompt at
                                        // once. Then it reports whatever state disconnect()
                                        // returns, which replaces that interim copy.
                                        onWalletChanged(wallet.copy(connected = false, accountLabel = null))
                                        onWalletChanged(walletController.disconnect())
                                    }
                                },
                                modifier = Modifier.size(48.dp)
                            ) {
                                Icon(
                                    Icons.Filled.Logout,
                                    contentDescription = "Disconnect wallet",
                                    tint = PegTextPrimary,
                                    modifier = Modifier.size(22.dp)
                                )
                            }
                        }
                    }
                }
            } else {
                // Shown when the wallet is not connected. The button calls onConnect, which in
                // MeScreen sets showWalletConnect and swaps this whole list for the connect
                // screen.
                Card(
                    shape = RoundedCornerShape(18.dp),
                    colors = CardDefaults.cardColors(containerColor = PegSurface),
                    elevation = CardDefaults.cardElevation(defaultElevation = 0.dp),
                    border = BorderStroke(1.dp, PegOutline)
                ) {
                    Column(modifier = Modifier.fillMaxWidth().padding(16.dp)) {
                        Text("Connect your wallet", color = PegTextPrimary, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                        Spacer(Modifier.height(4.dp))
                        Text("Browse everything without one; connect only to trade.", color = PegTextSecondary, fontSize = 13.sp, fontWeight = FontWeight.Medium)
                        Spacer(Modifier.height(12.dp))
                        Button(
                            onClick = onConnect,
                            modifier = Modifier.fillMaxWidth()
                        ) { Text("Connect wallet", fontWeight = FontWeight.Bold) }
                    }
                }
            }
        }

        item(key = "watchlist-header") {
            Text("Watchlist", color = PegTextPrimary, fontSize = 14.sp, fontWeight = FontWeight.Bold)
        }
        item(key = "watchlist-row") {
            Card(
                shape = RoundedCornerShape(18.dp),
                colors = CardDefaults.cardColors(containerColor = PegSurface),
                elevation = CardDefaults.cardElevation(defaultElevation = 0.dp),
                border = BorderStroke(1.dp, PegOutline)
            ) {
                // A single navigation row. Its click sets showWatchlist in the router, and the
                // watchlist then replaces this list.
                Column(modifier = Modifier.padding(4.dp)) {
                    NavigationRow("Open watchlist", onOpenWatchlist)
                }
            }
        }

        item(key = "about-header") {
            Text("About", color = PegTextPrimary, fontSize = 14.sp, fontWeight = FontWeight.Bold)
        }
        item(key = "about-rows") {
            Card(
                shape = RoundedCornerShape(18.dp),
                colors = CardDefaults.cardColors(containerColor = PegSurface),
                elevation = CardDefaults.cardElevation(defaultElevation = 0.dp),
                border = BorderStroke(1.dp, PegOutline)
            ) {
                Column(modifier = Modifier.padding(4.dp)) {
                    // Sets showMethodology through the router, like the watchlist row.
                    NavigationRow("Methodology & disclaimers", onOpenMethodology)
                    NavigationRow(
                        label = "SelleRo on X",
                        onClick = {
                            try {
                                // Opens the link with an ACTION_VIEW intent. If no installed app
                                // can handle it, ActivityNotFoundException is caught and a short
                                // toast is shown instead.
                                context.startActivity(
                                    Intent(Intent.ACTION_VIEW, Uri.parse("https://profile.example/app-news"))
                                )
                            } catch (_: ActivityNotFoundException) {
                                Toast.makeText(
                                    context,
                                    "No browser found to open this link",
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        },
                        trailingIcon = Icons.AutoMirrored.Filled.OpenInNew,
                        trailingContentDescription = "Open SelleRo on X"
                    )
                }
            }
        }

        item(key = "version") {
            val itemContext = LocalContext.current
            // Remembered without keys, so the package lookup runs once while this item stays
            // composed. The elvis operator yields "?" both when the lookup throws and when
            // versionName is null.
            val version = remember {
                runCatching {
                    itemContext.packageManager.getPackageInfo(itemContext.packageName, 0).versionName
                }.getOrNull() ?: "?"
            }
            // Combines the installed app version with the backend version constant from AppConfig
            // into one footer line.
            Text(
                "app v$version · backend ${AppConfig.BACKEND_VERSION}",
                color = PegTextSecondary,
                fontSize = 13.sp,
                fontWeight = FontWeight.Medium
            )
        }
    }
}
