package com.sellero.app

import java.math.BigInteger

/**
 * Base58 (Bitcoin alphabet), the way Solana writes keys and signatures; each leading zero byte
 * becomes a leading '1'.
 */
object Base58 {
    private const val ALPHABET = "123456789ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz"

    fun encode(bytes: ByteArray): String {
        val out = StringBuilder()
        var n = BigInteger(1, bytes)
        val base = BigInteger.valueOf(58)
        while (n.signum() > 0) {
            val (q, r) = n.divideAndRemainder(base)
            out.append(ALPHABET[r.toInt()])
            n = q
        }
        bytes.takeWhile { it == 0.toByte() }.forEach { _ -> out.append('1') }
        return out.reverse().toString()
    }
}
