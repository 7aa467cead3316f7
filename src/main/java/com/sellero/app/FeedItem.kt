/*
 * Immutable record of one feed post: author details, text, optional media and links, plus the
 * token it refers to with that token's market figures.
 */
package com.sellero.app

data class FeedItem(
    val id: String,
    val authorName: String,
    val authorUsername: String,
    val authorAvatar: String?,
    val content: String,
    val mediaUrl: String?,
    val videoUrl: String?,
    val videoCoverUrl: String?,
    val sourceUrl: String?,
    val mintAddress: String,
    val tokenName: String,
    val symbol: String,
    val imageUri: String?,
    val price: Double?,
    val marketCap: Double,
    val volume24h: Double,
    val holderCount: Double
)
