package com.sellero.app

/**
 * Maps an index to contentType(items[index]); an index outside items throws.
 */
private class TokenItemsContentTypeLambda<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
