package com.sellero.app

import org.json.JSONObject

/**
 * A row with no mint becomes an empty mint string. The price falls back to pegPrice when priceUsd
 * is null, and stays null if both are null.
 */
fun StableRow.toTokenDetail(): TokenDetail =
    TokenDetail(
        tokenMint.orEmpty(),
        "",
        name,
        symbol,
        iconUri,
        null,
        null,
        null,
        null,
        null,
        null,
        priceUsd ?: pegPrice,
        solanaCirculatingUsd,
        0.0,
        0.0,
    )

/**
 * Nullable fields are written as JSONObject.NULL because org.json drops a key that is put with
 * plain null, so every key stays present.
 */
fun StableRow.toJson(): JSONObject =
    JSONObject()
        .put("id", id)
        .put("symbol", symbol)
        .put("name", name)
        .put("pegType", pegType ?: JSONObject.NULL)
        .put("pegMechanism", pegMechanism ?: JSONObject.NULL)
        .put("pegPrice", pegPrice ?: JSONObject.NULL)
        .put("pegDistancePct", pegDistancePct ?: JSONObject.NULL)
        .put("pegState", when (pegState) {
            // This when is used as a value, so a new PegState value will not compile until it gets
            // a string here.
            PegState.ON_PEG -> "on-peg"
            PegState.WATCH -> "watch"
            PegState.OFF_PEG -> "off-peg"
            PegState.NON_USD -> "non-usd"
            PegState.NO_PRICE -> "no-price"
        })
        .put("solanaCirculatingUsd", solanaCirculatingUsd)
        .put("change24hUsd", change24hUsd)
        .put("change7dUsd", change7dUsd)
        .put("change30dUsd", change30dUsd)
        .put("tokenMint", tokenMint ?: JSONObject.NULL)
        .put("priceUsd", priceUsd ?: JSONObject.NULL)
        .put("liquidityUsd", liquidityUsd ?: JSONObject.NULL)
        .put("iconUri", iconUri ?: JSONObject.NULL)
