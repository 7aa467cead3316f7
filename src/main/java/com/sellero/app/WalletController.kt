/*
 * Wraps a Mobile Wallet Adapter client and turns its results into WalletState values. connect()
 * asks the wallet app for authorisation through the ActivityResultSender, writes the first
 * authorised account's Base58 key and label to preferences, and returns a connected state. load()
 * rebuilds that state from preferences alone, without contacting the wallet. disconnect() clears
 * both keys. signAndSend() hands one decoded transaction to the wallet and returns its signature.
 */
package com.sellero.app

import android.content.SharedPreferences
import android.net.Uri
import android.util.Base64
import com.solana.mobilewalletadapter.clientlib.ActivityResultSender
import com.solana.mobilewalletadapter.clientlib.ConnectionIdentity
import com.solana.mobilewalletadapter.clientlib.MobileWalletAdapter
import com.solana.mobilewalletadapter.clientlib.TransactionResult

/**
 * Connects a Mobile Wallet Adapter wallet and keeps its account in preferences, so load() finds it
 * again after the activity is recreated. Keys and signatures are Base58.
 */
class WalletController(
    private val sender: ActivityResultSender,
    private val preferences: SharedPreferences,
) {
    private val adapter = MobileWalletAdapter(
        connectionIdentity = ConnectionIdentity(
            identityUri = Uri.parse("https://sellero.example"),
            iconUri = Uri.parse("favicon.ico"),
            identityName = "SelleRo",
        ),
    )

    fun load(): WalletState {
        // A stored public key is the only sign of a connection; without one, the disconnected
        // default comes back and any stored label is ignored.
        val publicKey = preferences.getString(KEY_PUBLIC_KEY, null) ?: return WalletState()
        return WalletState(
            publicKey = publicKey,
            connected = true,
            accountLabel = preferences.getString(KEY_ACCOUNT_LABEL, null),
        )
    }

    suspend fun connect(): WalletState =
        when (val result = adapter.connect(sender)) {
            is TransactionResult.Success -> {
                // first() throws NoSuchElementException if the wallet authorises no accounts, and
                // only the first account is kept when it returns several.
                val account = result.authResult.accounts.first()
                val publicKey = Base58.encode(account.publicKey)
                // apply() writes in the background, so the returned state doesn't wait for the
                // write; load() reads these same two keys after recreation.
                preferences.edit()
                    .putString(KEY_PUBLIC_KEY, publicKey)
                    .putString(KEY_ACCOUNT_LABEL, account.accountLabel)
                    .apply()
                WalletState(publicKey = publicKey, connected = true, accountLabel = account.accountLabel)
            }
            // The text carries "no wallet", which WalletConnectScreen's hint check recognises.
            is TransactionResult.NoWalletFound -> WalletState(error = "No wallet found: ${result.message}")
            is TransactionResult.Failure -> WalletState(error = result.e.message ?: result.message)
        }

    suspend fun disconnect(): WalletState {
        // If the adapter call throws, the lines below don't run, so both keys stay and load()
        // still reports a connection.
        adapter.disconnect(sender)
        preferences.edit().remove(KEY_PUBLIC_KEY).remove(KEY_ACCOUNT_LABEL).apply()
        return WalletState()
    }

    /** Has the wallet sign and send a base64 transaction; returns the Base58 signature. */
    suspend fun signAndSend(transactionBase64: String): String {
        // Malformed base64 throws IllegalArgumentException here, before the wallet is contacted.
        val transaction = Base64.decode(transactionBase64, Base64.DEFAULT)
        // Only one transaction is sent, so the first signature is its own; a Failure rethrows the
        // adapter's exception unwrapped to the caller.
        return when (val result = adapter.transact(sender) { signAndSendTransactions(arrayOf(transaction)) }) {
            is TransactionResult.Success -> Base58.encode(result.payload.signatures.first())
            is TransactionResult.NoWalletFound -> throw IllegalStateException("No wallet found: ${result.message}")
            is TransactionResult.Failure -> throw result.e
        }
    }

    private companion object {
        /**
         * Renaming either key makes load() miss values written under the old name, so a connected
         * user would come back disconnected.
         */
        const val KEY_PUBLIC_KEY = "publicKey"
        const val KEY_ACCOUNT_LABEL = "accountLabel"
    }
}
