package com.sellero.app

/**
 * WalletState() is "not connected". publicKey is Base58 and blank while disconnected.
 */
data class WalletState(
    val publicKey: String = "",
    val connected: Boolean = false,
    val connecting: Boolean = false,
    val accountLabel: String? = null,
    val error: String? = null,
)
