package com.sellero.app

/**
 * Chain-level totals in USD; trackedCount counts every coin tracked on Solana, boardCount only
 * those on the board.
 */
data class ChainSummary(
    val totalSolanaUsd: Double,
    val net24hUsd: Double,
    val net7dUsd: Double,
    val net30dUsd: Double,
    val trackedCount: Int,
    val boardCount: Int,
)
