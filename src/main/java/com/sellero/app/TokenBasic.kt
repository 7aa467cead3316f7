/*
 * Carries a token's mint address, names, image, market cap and 24-hour volume.
 */
package com.sellero.app

data class TokenBasic(
    val mintAddress: String,
    val name: String,
    val symbol: String,
    val imageUri: String?,
    val marketCap: Double,
    val volume24h: Double,
)
