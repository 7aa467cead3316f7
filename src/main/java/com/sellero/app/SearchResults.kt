/*
 * Groups token matches and tweet matches into a single search result value.
 */
package com.sellero.app

data class SearchResults(
    val tokens: List<TokenBasic>,
    val tweets: List<TweetResult>,
)
