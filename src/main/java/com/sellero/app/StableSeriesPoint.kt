/*
 * Pairs a Long date with a non-null circulating USD amount.
 */
package com.sellero.app

data class StableSeriesPoint(
    val date: Long,
    val circulatingUsd: Double,
)
