/*
 * Maps the feed's raw peg-state strings to display labels; any string not matched falls back to
 * NO_PRICE.
 */
package com.sellero.app

enum class PegState(val label: String) {
    ON_PEG("ON PEG"),
    WATCH("WATCH"),
    OFF_PEG("OFF PEG"),
    NO_PRICE("NO PRICE"),
    NON_USD("NON-USD");

    companion object {
        fun fromRaw(raw: String): PegState = when (raw) {
            "on-peg" -> ON_PEG
            "watch" -> WATCH
            "off-peg" -> OFF_PEG
            "non-usd" -> NON_USD
            else -> NO_PRICE
        }
    }
}
