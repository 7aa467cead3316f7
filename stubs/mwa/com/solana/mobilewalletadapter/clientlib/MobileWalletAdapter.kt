/*
 * Stand-in for the Solana Mobile Wallet Adapter client library, which no registry here serves, and
 * for the wallet app behind it (a sign-in service, not rebuilt). Only the members that SelleRo's
 * WalletController and MainActivity use. A wallet is present when an activity on the device
 * resolves the association intent (scheme solana-wallet:); when one does, this stand-in approves
 * every request itself after a short pause, as a wallet answers once its user approves: the
 * account's public key comes from SEED, and each signature is 64 bytes computed from SEED and the
 * transaction's bytes. No wallet app is started and nothing is sent.
 */
package com.solana.mobilewalletadapter.clientlib

import android.content.Intent
import android.net.Uri
import androidx.activity.ComponentActivity
import java.security.MessageDigest
import kotlinx.coroutines.delay

private const val SEED = "sellero stand-in wallet seed"
private const val ANSWER_DELAY_MS = 500L

/** Hands the wallet's requests to the activity that made it. */
class ActivityResultSender(val activity: ComponentActivity)

data class ConnectionIdentity(val identityUri: Uri, val iconUri: Uri, val identityName: String)

class AuthorizedAccount(val publicKey: ByteArray, val accountLabel: String?)

class AuthorizationResult(val authToken: String, val accounts: List<AuthorizedAccount>)

class SignAndSendTransactionsResult(val signatures: Array<ByteArray>)

/** What a transact block may ask of the wallet. */
interface AdapterOperations {
    suspend fun signAndSendTransactions(transactions: Array<ByteArray>): SignAndSendTransactionsResult
}

sealed class TransactionResult<T> {
    class Success<T>(val payload: T, val authResult: AuthorizationResult) : TransactionResult<T>()
    class Failure<T>(val message: String, val e: Exception) : TransactionResult<T>()
    class NoWalletFound<T>(val message: String) : TransactionResult<T>()
}

class MobileWalletAdapter(val connectionIdentity: ConnectionIdentity) {

    suspend fun connect(sender: ActivityResultSender): TransactionResult<Unit> = transact(sender) { }

    suspend fun disconnect(sender: ActivityResultSender): TransactionResult<Unit> = transact(sender) { }

    /** Authorizes with the wallet, then runs block against it. */
    suspend fun <T> transact(
        sender: ActivityResultSender,
        block: suspend AdapterOperations.(AuthorizationResult) -> T,
    ): TransactionResult<T> {
        val association = Intent(Intent.ACTION_VIEW, Uri.parse("solana-wallet:/v1/associate/local"))
        if (sender.activity.packageManager.queryIntentActivities(association, 0).isEmpty()) {
            return TransactionResult.NoWalletFound("no Mobile Wallet Adapter wallet is installed")
        }
        delay(ANSWER_DELAY_MS)
        val publicKey = digest("SHA-256", SEED.toByteArray())
        val auth = AuthorizationResult(
            authToken = digest("SHA-256", publicKey + connectionIdentity.identityName.toByteArray())
                .joinToString("") { "%02x".format(it) },
            accounts = listOf(AuthorizedAccount(publicKey, "Stand-in wallet")),
        )
        val wallet = object : AdapterOperations {
            override suspend fun signAndSendTransactions(transactions: Array<ByteArray>) =
                SignAndSendTransactionsResult(
                    transactions.map { digest("SHA-512", SEED.toByteArray() + it) }.toTypedArray(),
                )
        }
        return try {
            TransactionResult.Success(wallet.block(auth), auth)
        } catch (e: Exception) {
            TransactionResult.Failure(e.message ?: "Wallet request failed", e)
        }
    }

    private fun digest(algorithm: String, bytes: ByteArray): ByteArray =
        MessageDigest.getInstance(algorithm).digest(bytes)
}
