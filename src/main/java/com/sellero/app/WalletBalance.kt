package com.sellero.app

/**
 * An owner's SOL and the amount it holds of one mint; sol is null when the backend sends none.
 */
data class WalletBalance(val sol: Double?, val amount: Double)
