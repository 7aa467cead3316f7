package com.sellero.app

/**
 * Data class grouping row, issuer, series30d, updatedAt and stale, compared by value.
 */
data class StableDetail(
    val row: StableRow?,
    val issuer: StableIssuer?,
    val series30d: List<StableSeriesPoint>,
    val updatedAt: String?,
    val stale: Boolean,
)
