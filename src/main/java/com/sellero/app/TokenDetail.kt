package com.sellero.app

/**
 * The token a detail screen opens, shaped like FeedItem: price may be null, while marketCap,
 * volume24h and holderCount are always present; holderCount is a Double.
 */
data class TokenDetail(
    val mintAddress: String,
    val content: String,
    val name: String,
    val symbol: String,
    val imageUri: String?,
    val authorName: String?,
    val authorUsername: String?,
    val authorAvatar: String?,
    val mediaUrl: String?,
    val videoUrl: String?,
    val sourceUrl: String?,
    val price: Double?,
    val marketCap: Double,
    val volume24h: Double,
    val holderCount: Double,
)
