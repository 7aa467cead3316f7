/*
 * One row type used in both StableFeed and StableFlows lists; peg, token, price and icon fields
 * may be null, while the four USD amounts are always present.
 */
package com.sellero.app

data class StableRow(
    val id: String,
    val symbol: String,
    val name: String,
    val pegType: String?,
    val pegMechanism: String?,
    val pegPrice: Double?,
    val pegDistancePct: Double?,
    val pegState: PegState,
    val solanaCirculatingUsd: Double,
    val change24hUsd: Double,
    val change7dUsd: Double,
    val change30dUsd: Double,
    val tokenMint: String?,
    val priceUsd: Double?,
    val liquidityUsd: Double?,
    val iconUri: String?,
)
