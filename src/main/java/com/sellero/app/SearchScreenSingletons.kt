/*
 * Supplies fixed composable lambdas for a search screen: placeholder text, a leading search icon,
 * a clear-search icon and an uppercase section header for a lazy list item. They capture nothing,
 * so one shared instance serves every recomposition.
 */
package com.sellero.app

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

object SearchScreenSingletons {

	internal val searchPlaceholder: @Composable () -> Unit = {
		Text("Search stablecoins by symbol or name", color = PegTextTertiary, fontSize = 14.sp)
	}

	/**
	 * A null contentDescription keeps this icon out of accessibility output as decoration, while
	 * the clear icon below is announced.
	 */
	internal val searchIcon: @Composable () -> Unit = {
		Icon(Icons.Default.Search, contentDescription = null, tint = PegTextSecondary)
	}

	internal val clearSearchIcon: @Composable () -> Unit = {
		Icon(Icons.Default.Clear, contentDescription = "Clear search", tint = PegTextSecondary)
	}

	internal val broaderMarketHeader: @Composable LazyItemScope.() -> Unit = {
		// uppercase() uses the root locale
		Text(
			"Broader Solana market".uppercase(),
			modifier = Modifier.padding(top = 8.dp, bottom = 4.dp),
			color = PegTextSecondary,
			fontSize = 13.sp,
			fontWeight = FontWeight.Bold,
			letterSpacing = 0.6.sp
		)
	}
}
