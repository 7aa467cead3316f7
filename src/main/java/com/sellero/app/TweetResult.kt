package com.sellero.app

/**
 * A tweet whose text matched the search; mintAddress names the token it is about.
 */
data class TweetResult(
    val id: String,
    val authorUsername: String,
    val content: String,
    val mintAddress: String,
)
