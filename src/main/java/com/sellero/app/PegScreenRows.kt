/*
 * Adds the peg screen's stable-coin rows to a lazy list through a LazyListScope extension.
 */
package com.sellero.app

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items

/** One [StableRowCard] per peg screen row. */
internal fun LazyListScope.pegScreenRows(
    rows: List<StableRow>,
    onOpenToken: (TokenDetail) -> Unit,
) {
    // No key is passed, so each row is identified by its position.
    items(rows) { row ->
        StableRowCard(row, onOpenToken)
    }
}
