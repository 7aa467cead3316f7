/*
 * Selects which delta a flow section shows: 24-hour, 30-day, or distance.
 */
package com.sellero.app

internal enum class FlowDeltaKind { CHANGE_24H, CHANGE_30D, DISTANCE }
