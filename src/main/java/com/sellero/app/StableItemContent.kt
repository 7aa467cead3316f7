/*
 * Renders the StableRow at a given index as a StableResultCard, passing onOpenToken through
 * unchanged.
 */
package com.sellero.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

private class StableItemContent(
    private val items: List<StableRow>,
    private val onOpenToken: (TokenDetail) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // An index outside items throws IndexOutOfBoundsException.
        val row = items[index]
        StableResultCard(row, onOpenToken)
    }
}
