package com.sellero.app

/**
 * Singleton function that returns null whatever argument it receives.
 */
private object ItemsNullKey : (Any?) -> Nothing? {
    override fun invoke(it: Any?): Nothing? = null
}
