package com.sellero.app

import kotlin.jvm.internal.Ref

/**
 * Calls StablesApiClient.search(q) and returns its Result; a success stores the list in stables,
 * and anything thrown sets stablesFailed.
 */
internal suspend fun stablesSearchJob(
    q: String,
    stables: Ref.ObjectRef<List<StableRow>?>,
    stablesFailed: Ref.BooleanRef,
): Result<List<StableRow>> =
    runCatching { StablesApiClient.search(q) }
        .onSuccess { stables.element = it }
        .onFailure { stablesFailed.element = true }
