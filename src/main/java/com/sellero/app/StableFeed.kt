/*
 * Bundles rows with an optional summary, a nullable timestamp string and a stale flag.
 */
package com.sellero.app

data class StableFeed(
    val items: List<StableRow>,
    val summary: ChainSummary?,
    val updatedAt: String?,
    val stale: Boolean,
)
