/*
 * Bundles the Me tab's state and callbacks into one object, and Content passes every one of them
 * unchanged to MeScreen. Each panel flag (wallet connect, watchlist, methodology) comes with its
 * own change callback. The owner holds the state and MeScreen only reports requested changes. The
 * fields are fixed at construction, so new values need a new instance.
 */
package com.sellero.app

import androidx.compose.runtime.Composable

class MeTabScreen(
    private val wallet: WalletState,
    private val walletController: WalletController,
    private val onWalletChanged: (WalletState) -> Unit,
    private val onOpenToken: (TokenDetail) -> Unit,
    private val showWalletConnect: Boolean,
    private val onShowWalletConnectChange: (Boolean) -> Unit,
    private val showWatchlist: Boolean,
    private val onShowWatchlistChange: (Boolean) -> Unit,
    private val showMethodology: Boolean,
    private val onShowMethodologyChange: (Boolean) -> Unit,
) {
    @Composable
    fun Content() {
        MeScreen(
            wallet = wallet,
            walletController = walletController,
            onWalletChanged = onWalletChanged,
            onOpenToken = onOpenToken,
            showWalletConnect = showWalletConnect,
            onShowWalletConnectChange = onShowWalletConnectChange,
            showWatchlist = showWatchlist,
            onShowWatchlistChange = onShowWatchlistChange,
            showMethodology = showMethodology,
            onShowMethodologyChange = onShowMethodologyChange,
        )
    }
}
