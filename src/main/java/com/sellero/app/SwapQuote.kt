/*
 * Holds a swap quote's output amount and optional price impact text.
 */
package com.sellero.app

data class SwapQuote(val outputAmount: String, val priceImpact: String?)
