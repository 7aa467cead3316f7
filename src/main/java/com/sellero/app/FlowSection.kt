/*
 * Bundles a section title, its rows, an empty-state text and the delta kind.
 */
package com.sellero.app

internal data class FlowSection(
    val title: String,
    val rows: List<StableRow>,
    val emptyText: String,
    val deltaKind: FlowDeltaKind
)
