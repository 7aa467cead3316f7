/*
 * Wraps FlowsScreen in a class and passes it the stored token-open callback whenever Content
 * composes.
 */
package com.sellero.app

import androidx.compose.runtime.Composable

class FlowsTabScreen(
    private val onOpenToken: (TokenDetail) -> Unit
) {

    @Composable
    fun Content() {
        FlowsScreen(onOpenToken = onOpenToken)
    }
}
