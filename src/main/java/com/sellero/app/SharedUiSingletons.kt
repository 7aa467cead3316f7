/*
 * Holds two identical RowScope lambdas that each render a Retry label, shaped as a button's row
 * content.
 */
package com.sellero.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

object SharedUiSingletons {

	internal val errorStateRetryLabel: @Composable RowScope.() -> Unit = {
		Text("Retry")
	}

	internal val retryLabel: @Composable RowScope.() -> Unit = {
		Text("Retry")
	}
}
