/*
 * Exposes the peg dashboard as tab content, passing the feed state and token-open callback through
 * unchanged.
 */
package com.sellero.app

import androidx.compose.runtime.Composable

/** Tab content: the peg dashboard. */
class PegTabScreen(
    private val feed: PegFeedState,
    private val onOpenToken: (TokenDetail) -> Unit,
) {
    @Composable
    fun Content() = PegScreen(feed, onOpenToken)
}
