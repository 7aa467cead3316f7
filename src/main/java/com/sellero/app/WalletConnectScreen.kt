/*
 * Shows one of three panels based on the incoming WalletState: a progress panel while connecting,
 * a confirmation once connected, and a sign-in panel otherwise. The screen owns no wallet state.
 * Every change goes out through onWalletChanged and only takes effect when the parent passes the
 * new state back as wallet. Sign in launches a coroutine in the composition's scope that reports
 * connecting, awaits walletController.connect() and reports the result. Cancel cancels that
 * scope's children and resets the state. A saveable canceled flag ties the two paths together and
 * is cleared at the start of each new sign-in.
 */
package com.sellero.app

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch

// Sign in with a Solana MWA wallet. Connecting goes through the WalletController, which
// returns the resulting WalletState. Read-only browsing never requires this.
@Composable
fun WalletConnectScreen(
    wallet: WalletState,
    walletController: WalletController,
    onWalletChanged: (WalletState) -> Unit,
    onBack: () -> Unit,
) {
    // Coroutines launched here are bound to this composition, so leaving the screen cancels an
    // unfinished connect. Cancel also cancels everything in this scope through cancelChildren.
    val scope = rememberCoroutineScope()
    // rememberSaveable keeps the cancel notice across recomposition and configuration changes,
    // where plain remember would lose it on rotation.
    var canceled by rememberSaveable { mutableStateOf(false) }
    // System back goes to the same onBack as the toolbar arrow, so both exits behave alike.
    BackHandler { onBack() }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Connect wallet") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        // The arrow gets a content description because it is the only visible way
                        // back in the toolbar.
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = PegBackground),
            )
        },
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center,
        ) {
            // A fixed 88 dp circle holds the wallet icon, and it is drawn the same in all three
            // states.
            Box(
                modifier = Modifier
                    .size(88.dp)
                    .clip(CircleShape)
                    .background(PegSurfaceHigh),
                contentAlignment = Alignment.Center,
            ) {
                // The null description marks the icon as decorative, so screen readers skip it.
                Icon(
                    imageVector = Icons.Default.AccountBalanceWallet,
                    contentDescription = null,
                    modifier = Modifier.size(44.dp),
                    tint = TealBright,
                )
            }

            Spacer(Modifier.height(24.dp))

            // Branch order matters. connecting is checked before connected, so a state with both
            // flags true shows the progress panel.
            when {
                wallet.connecting -> {
                    Text(
                        "Connecting wallet",
                        color = PegTextPrimary,
                        fontSize = 22.sp,
                        fontWeight = FontWeight.SemiBold,
                        textAlign = TextAlign.Center,
                    )
                    Spacer(Modifier.height(12.dp))
                    // No progress value is passed, so the indicator spins until the state changes.
                    CircularProgressIndicator(color = BrandTeal)
                    Spacer(Modifier.height(12.dp))
                    Text(
                        "Approve the request in your Solana wallet.",
                        color = PegTextSecondary,
                        fontSize = 14.sp,
                        textAlign = TextAlign.Center,
                    )
                    Spacer(Modifier.height(16.dp))
                    // Cancelling the pending connect keeps a late answer from undoing the cancel.
                    // Resetting to a default WalletState clears connecting, so the screen drops to
                    // the else branch. There the canceled flag shows the notice.
                    TextButton(
                        onClick = {
                            canceled = true
                            scope.coroutineContext.cancelChildren()
                            onWalletChanged(WalletState())
                        },
                    ) { Text("Cancel") }
                    // Sign in clears the flag before it reports connecting. This notice therefore
                    // appears only if a connecting state arrives while the flag is still set.
                    if (canceled) {
                        Spacer(Modifier.height(4.dp))
                        Text(
                            "Wallet connection canceled",
                            color = PegTextSecondary,
                            fontSize = 13.sp,
                            textAlign = TextAlign.Center,
                        )
                    }
                }

                // This panel is reached only when connecting is false and connected is true.
                wallet.connected -> {
                    Text(
                        "Wallet connected",
                        color = PegTextPrimary,
                        fontSize = 22.sp,
                        fontWeight = FontWeight.SemiBold,
                        textAlign = TextAlign.Center,
                    )
                    Spacer(Modifier.height(12.dp))
                    // The key is set in a monospace font so its characters line up. Its text comes
                    // entirely from shortAddress.
                    Text(
                        shortAddress(wallet.publicKey),
                        color = PegTextPrimary,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.SemiBold,
                        fontFamily = FontFamily.Monospace,
                    )
                    Spacer(Modifier.height(8.dp))
                    Text(
                        "Signed in with your Solana wallet.",
                        color = PegTextSecondary,
                        fontSize = 14.sp,
                        textAlign = TextAlign.Center,
                    )
                    Spacer(Modifier.height(16.dp))
                    // Done only navigates back and leaves the connected state as it is.
                    Button(
                        onClick = onBack,
                        modifier = Modifier.fillMaxWidth(),
                    ) { Text("Done") }
                }

                else -> {
                    Text(
                        "Connect your wallet",
                        color = PegTextPrimary,
                        fontSize = 22.sp,
                        fontWeight = FontWeight.SemiBold,
                        textAlign = TextAlign.Center,
                    )
                    Spacer(Modifier.height(12.dp))
                    Text(
                        "Sign in with a Solana Mobile Wallet Adapter wallet. Browse everything without one; connect only to trade.",
                        color = PegTextSecondary,
                        fontSize = 14.sp,
                        textAlign = TextAlign.Center,
                    )
                    Spacer(Modifier.height(28.dp))
                    // The flag is reset before launching, so an earlier cancel notice disappears
                    // as soon as a new attempt starts.
                    Button(
                        onClick = {
                            canceled = false
                            scope.launch {
                                // Connecting is reported before connect is awaited, so the
                                // progress panel and its Cancel button appear while the wallet app
                                // handles the request. The copy keeps the other fields but clears
                                // the previous error, so the old error does not show under the new
                                // attempt.
                                onWalletChanged(wallet.copy(connecting = true, error = null))
                                // Any exception from connect becomes a fresh WalletState that
                                // carries only the error text. A null message falls back to a
                                // fixed string, so the else branch always has something to print.
                                // A cancelled attempt stops at ensureActive and reports nothing.
                                val result = runCatching { walletController.connect() }
                                    .getOrElse { e ->
                                        WalletState(error = e.message ?: "Wallet connection failed")
                                    }
                                // runCatching also catches the CancellationException that a cancel
                                // raises inside connect, and getOrElse turns it into an error
                                // state. This check throws again before that state is reported, so
                                // a cancel never shows up as an error.
                                ensureActive()
                                // The result replaces the whole state. A success value from the
                                // controller therefore decides which branch the next composition
                                // takes.
                                onWalletChanged(result)
                            }
                        },
                        modifier = Modifier.fillMaxWidth(),
                    ) { Text("Sign in") }

                    // This notice stays until the next Sign in tap. It can appear together with an
                    // error text below if the reset state carries one.
                    if (canceled) {
                        Spacer(Modifier.height(12.dp))
                        Text(
                            "Wallet connection canceled",
                            color = PegTextSecondary,
                            fontSize = 13.sp,
                            textAlign = TextAlign.Center,
                        )
                    }

                    // The error is read only in this branch. In the connecting and connected
                    // panels it is ignored.
                    wallet.error?.let { err ->
                        Spacer(Modifier.height(12.dp))
                        // Errors that mean no compatible wallet app is installed get a hint card
                        val missing = listOf("no wallet", "wallet found", "nowallet", "unavailable", "no compatible")
                            .any { err.contains(it, ignoreCase = true) }
                        // Matching ignores case and looks for any of the listed fragments. For
                        // example, "No Wallet Found" contains "no wallet" and gets the card, while
                        // "Request timed out" gets only the red text.
                        if (missing) {
                            Card(
                                modifier = Modifier.fillMaxWidth(),
                                shape = RoundedCornerShape(12.dp),
                                colors = CardDefaults.cardColors(containerColor = PegSurface),
                            ) {
                                Text(
                                    "No wallet found. Install the Phantom, Solflare, or Jupiter mobile app, create or import a wallet, then return here.",
                                    modifier = Modifier.padding(14.dp),
                                    color = PegTextSecondary,
                                    fontSize = 13.sp,
                                )
                            }
                        }
                        // The raw error text is always printed, whether or not the hint card is
                        // shown above it.
                        Text(
                            err,
                            modifier = Modifier.padding(top = 8.dp),
                            color = StateRed,
                            fontSize = 13.sp,
                            textAlign = TextAlign.Center,
                        )
                    }
                }
            }
        }
    }
}
