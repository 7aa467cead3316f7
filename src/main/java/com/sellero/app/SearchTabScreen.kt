/*
 * Holds a query and two callbacks, and passes them to SearchScreen each time Content is composed.
 */
package com.sellero.app

import androidx.compose.runtime.Composable

class SearchTabScreen(
    private val query: String,
    private val onQueryChange: (String) -> Unit,
    private val onOpenToken: (TokenDetail) -> Unit,
) {
    @Composable
    fun Content() {
        SearchScreen(query, onQueryChange, onOpenToken)
    }
}
