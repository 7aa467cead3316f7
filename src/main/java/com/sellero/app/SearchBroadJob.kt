/*
 * Runs ApiClient.search(q) and returns its Result, storing results in broad on success or setting
 * broadFailed if anything is thrown.
 */
package com.sellero.app

import kotlin.jvm.internal.Ref

internal suspend fun searchBroadJob(
    q: String,
    broad: Ref.ObjectRef<SearchResults?>,
    broadFailed: Ref.BooleanRef,
): Result<SearchResults> =
    runCatching { ApiClient.search(q) }
        .onSuccess { broad.element = it }
        .onFailure { broadFailed.element = true }
