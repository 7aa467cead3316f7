/*
 * Holds fixed composable lambdas for a profile list: section headers and a version line typed as
 * LazyItemScope content for lazy list items, icon content for copy and disconnect actions, and a
 * RowScope label for a connect button. None of them captures a variable, so each is built once and
 * the same instance is reused on every recomposition.
 */
package com.sellero.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.LinkOff
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

object ProfileScreenSingletons {

	internal val walletHeader: @Composable LazyItemScope.() -> Unit = {
		PegSectionHeader("Wallet")
	}

	internal val copyAddressIcon: @Composable () -> Unit = {
		Icon(Icons.Default.ContentCopy, contentDescription = "Copy address", tint = TealBright)
	}

	internal val disconnectIcon: @Composable () -> Unit = {
		Icon(Icons.Filled.LinkOff, contentDescription = "Disconnect wallet", tint = StateRed)
	}

	internal val connectWalletLabel: @Composable RowScope.() -> Unit = {
		Text("Connect wallet", fontWeight = FontWeight.Bold)
	}

	internal val watchlistHeader: @Composable LazyItemScope.() -> Unit = {
		PegSectionHeader("Watchlist")
	}

	internal val aboutHeader: @Composable LazyItemScope.() -> Unit = {
		PegSectionHeader("About")
	}

	/** The version is the build's version name. */
	internal val versionLine: @Composable LazyItemScope.() -> Unit = {
		Text(
			"SelleRo v${BuildConfig.VERSION_NAME}",
			modifier = Modifier.padding(top = 4.dp),
			color = PegTextSecondary,
			fontSize = 11.sp,
			fontWeight = FontWeight.Medium
		)
	}
}
