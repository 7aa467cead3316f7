/*
 * Plain value holder of five nullable strings, any of which may be absent.
 */
package com.sellero.app

data class StableIssuer(
    val description: String?,
    val twitter: String?,
    val url: String?,
    val mintRedeemDescription: String?,
    val geckoId: String?,
)
