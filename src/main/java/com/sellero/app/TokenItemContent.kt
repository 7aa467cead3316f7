/*
 * Renders the TokenBasic at a given index as a TokenResultCard, passing onOpenToken through
 * unchanged.
 */
package com.sellero.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

private class TokenItemContent(
    private val items: List<TokenBasic>,
    private val onOpenToken: (TokenDetail) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // An index outside items throws IndexOutOfBoundsException before any card is drawn.
        val token = items[index]
        TokenResultCard(token, onOpenToken)
    }
}
