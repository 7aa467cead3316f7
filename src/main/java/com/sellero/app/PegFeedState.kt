/*
 * Holds the peg dashboard's feed as Compose snapshot state, so composables reading any field
 * recompose when load writes it. Each load call launches a coroutine that raises one progress
 * flag, clears error, fetches the feed, then replaces all four data fields together or records a
 * message, and finally lowers both flags.
 */
package com.sellero.app

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Shared peg-feed state. [load] never throws — a failure sets [error] and leaves previously
 * loaded rows in place.
 */
class PegFeedState {
    var items: List<StableRow> by mutableStateOf(emptyList())
        private set
    var summary: ChainSummary? by mutableStateOf(null)
        private set
    var updatedAt: String? by mutableStateOf(null)
        private set
    var stale: Boolean by mutableStateOf(false)
        private set
    /**
     * Starts true so the first frame shows progress before any load completes.
     */
    var loading by mutableStateOf(true)
        private set
    var refreshing by mutableStateOf(false)
        private set
    var error: String? by mutableStateOf(null)
        private set

    fun load(scope: CoroutineScope, isRefresh: Boolean = false) {
        scope.launch {
            // A refresh raises only refreshing, leaving loading untouched.
            if (isRefresh) refreshing = true else loading = true
            error = null
            runCatching { StablesApiClient.getFeed() }
                .onSuccess { feed ->
                    items = feed.items
                    summary = feed.summary
                    updatedAt = feed.updatedAt
                    stale = feed.stale
                }
                .onFailure { error = it.message ?: "Failed to load peg feed" }
            // Both flags are cleared on success or failure, since either could have been raised.
            loading = false
            refreshing = false
        }
    }
}
