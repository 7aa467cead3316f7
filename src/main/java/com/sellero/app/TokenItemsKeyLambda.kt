package com.sellero.app

/**
 * Maps an index to the non-null key of items[index].
 */
private class TokenItemsKeyLambda<T>(
    private val key: (T) -> Any,
    private val items: List<T>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
