/*
 * Holds the transaction and optional expected output for a prepared swap.
 */
package com.sellero.app

data class SwapPreparation(val transaction: String, val expectedOutput: Double?)
