/*
 * Builds the app's root Compose UI. `SelleRoApp` holds the app-level state and shows either a
 * full-screen token detail or the tabbed `MainShell`. `MainShell` draws the top bar, the bottom
 * navigation and the screen for the selected tab. State passes down as plain values, and changes
 * come back up through callbacks that write into `SelleRoApp`'s state holders, so the tab screens
 * own none of this state.
 */
package com.sellero.app

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Whether the detail route or the shell is shown depends only on whether `selectedToken` is null,
 * and that check happens again on every recomposition.
 */
@Composable
fun SelleRoApp(
    walletController: WalletController,
) {
    SelleRoTheme {
        Surface(color = PegBackground) {
            // `load()` runs only on first composition. Because this is plain `remember`, it runs
            // again when the activity is recreated. After that, the wallet changes only when a
            // child reports a new `WalletState` through `onWalletChanged`.
            var wallet by remember { mutableStateOf(walletController.load()) }
            // `rememberSaveable` keeps the tab, search query and the three Me flags across
            // activity recreation. The app starts on the Peg tab.
            var selectedTab by rememberSaveable { mutableStateOf(MainTab.Peg) }
            // Plain `remember` means an open token detail is lost on activity recreation, and the
            // user lands back on the shell.
            var selectedToken by remember { mutableStateOf<TokenDetail?>(null) }
            var searchQuery by rememberSaveable { mutableStateOf("") }
            var meShowWalletConnect by rememberSaveable { mutableStateOf(false) }
            var meShowWatchlist by rememberSaveable { mutableStateOf(false) }
            var meShowMethodology by rememberSaveable { mutableStateOf(false) }
            // The feed is created once at this level and not inside the Peg tab. `PegTabScreen`
            // leaves composition when another tab is chosen, so keeping the feed here lets it
            // outlive tab switches.
            val feed = remember { PegFeedState() }

            // The delegated `var` can't be smart-cast, so it is copied to a local `val` before the
            // null check.
            val token = selectedToken
            if (token != null) {
                // The detail screen replaces the whole shell, bottom bar included. `onBack` sets
                // the token to null, which brings back the shell on the same tab, with the same
                // query and Me flags.
                TokenDetailRoute(
                    wallet = wallet,
                    walletController = walletController,
                    token = token,
                    onBack = { selectedToken = null },
                    onWalletChanged = { wallet = it },
                ).Content()
            } else {
                // The Me screen's flags are hoisted up to here, so its open panels survive
                // switching tabs and coming back.
                MainShell(
                    selectedTab = selectedTab,
                    onSelectTab = { selectedTab = it },
                    wallet = wallet,
                    walletController = walletController,
                    onWalletChanged = { wallet = it },
                    onOpenToken = { selectedToken = it },
                    feed = feed,
                    searchQuery = searchQuery,
                    onSearchQueryChange = { searchQuery = it },
                    meShowWalletConnect = meShowWalletConnect,
                    onMeShowWalletConnectChange = { meShowWalletConnect = it },
                    meShowWatchlist = meShowWatchlist,
                    onMeShowWatchlistChange = { meShowWatchlist = it },
                    meShowMethodology = meShowMethodology,
                    onMeShowMethodologyChange = { meShowMethodology = it },
                )
            }
        }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MainShell(
    selectedTab: MainTab,
    onSelectTab: (MainTab) -> Unit,
    wallet: WalletState,
    walletController: WalletController,
    onWalletChanged: (WalletState) -> Unit,
    onOpenToken: (TokenDetail) -> Unit,
    feed: PegFeedState,
    searchQuery: String,
    onSearchQueryChange: (String) -> Unit,
    meShowWalletConnect: Boolean,
    onMeShowWalletConnectChange: (Boolean) -> Unit,
    meShowWatchlist: Boolean,
    onMeShowWatchlistChange: (Boolean) -> Unit,
    meShowMethodology: Boolean,
    onMeShowMethodologyChange: (Boolean) -> Unit,
) {
    // The `Scaffold`'s content padding keeps the tab screen clear of the top and bottom bars.
    Scaffold(
        topBar = {
            when (selectedTab) {
                // The Peg tab has no top bar at all. The other three tabs show their own label as
                // the title.
                MainTab.Peg -> Unit
                MainTab.Flows, MainTab.Search, MainTab.Me -> {
                    TopAppBar(
                        title = {
                            Text(
                                selectedTab.label,
                                color = PegTextPrimary,
                                style = MaterialTheme.typography.titleLarge,
                            )
                        },
                        colors = TopAppBarDefaults.topAppBarColors(
                            containerColor = PegBackground,
                        ),
                    )
                }
            }
        },
        bottomBar = {
            Column {
                // This 1dp line separates the content from the navigation bar, whose tonal
                // elevation is 0.
                HorizontalDivider(thickness = 1.dp, color = PegOutline)
                NavigationBar(
                    containerColor = PegSurfaceVariant,
                    tonalElevation = 0.dp,
                ) {
                    // The order of `MainTab.entries` sets the order of the bar items, so
                    // reordering the enum reorders the bar.
                    MainTab.entries.forEach { tab ->
                        val selected = selectedTab == tab
                        // Selection is derived only from `selectedTab`. A click goes to
                        // `onSelectTab`, and the item highlights on the next recomposition.
                        NavigationBarItem(
                            selected = selected,
                            onClick = { onSelectTab(tab) },
                            icon = {
                                Icon(
                                    imageVector = if (selected) tab.iconSelected else tab.iconUnselected,
                                    contentDescription = tab.label,
                                    tint = if (selected) TealBright else PegTextSecondary,
                                )
                            },
                            label = {
                                Text(
                                    tab.label,
                                    color = if (selected) TealBright else PegTextSecondary,
                                    fontSize = 12.sp,
                                    fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium,
                                )
                            },
                            colors = NavigationBarItemDefaults.colors(
                                indicatorColor = PegNavIndicator,
                            ),
                        )
                    }
                }
            }
        },
        containerColor = PegBackground,
    ) { padding ->
        Box(Modifier.padding(padding)) {
            // Only the selected tab's screen is in composition. A new screen object is built on
            // each recomposition and its `Content()` is called.
            when (selectedTab) {
                // Every tab receives `onOpenToken`, so any tab can open the detail route by
                // setting `selectedToken` in `SelleRoApp`.
                MainTab.Peg -> PegTabScreen(
                    feed = feed,
                    onOpenToken = onOpenToken,
                ).Content()
                MainTab.Flows -> FlowsTabScreen(
                    onOpenToken = onOpenToken,
                ).Content()
                MainTab.Search -> SearchTabScreen(
                    query = searchQuery,
                    onQueryChange = onSearchQueryChange,
                    onOpenToken = onOpenToken,
                ).Content()
                // Me is the only tab given the wallet and its controller. Its changes flow back
                // through `onWalletChanged` into the `wallet` state in `SelleRoApp`.
                MainTab.Me -> MeTabScreen(
                    wallet = wallet,
                    walletController = walletController,
                    onWalletChanged = onWalletChanged,
                    onOpenToken = onOpenToken,
                    showWalletConnect = meShowWalletConnect,
                    onShowWalletConnectChange = onMeShowWalletConnectChange,
                    showWatchlist = meShowWatchlist,
                    onShowWatchlistChange = onMeShowWatchlistChange,
                    showMethodology = meShowMethodology,
                    onShowMethodologyChange = onMeShowMethodologyChange,
                ).Content()
            }
        }
    }
}
