/*
 * Holds two identical RowScope lambdas that each render a Retry label, shaped as a button's row
 * content.
 */
package com.sellero.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

object `ComposableSingletons$SharedUiKt` {

	internal val `lambda$851990312`: @Composable RowScope.() -> Unit = {
		Text("Retry")
	}

	internal val `lambda$1597438703`: @Composable RowScope.() -> Unit = {
		Text("Retry")
	}
}
