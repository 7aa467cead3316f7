/*
 * Carries four StableRow lists with the same summary, timestamp and stale fields that StableFeed
 * has.
 */
package com.sellero.app

data class StableFlows(
    val inflow24h: List<StableRow>,
    val outflow24h: List<StableRow>,
    val depegWatch: List<StableRow>,
    val rising30d: List<StableRow>,
    val summary: ChainSummary?,
    val updatedAt: String?,
    val stale: Boolean,
)
