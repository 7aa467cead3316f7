package com.sellero.app

/**
 * Where the app's backend lives. API_URL is the system property `sellero.api.url` when set (runs
 * and tests point it at the stub backend on this machine), else BuildConfig.API_URL; it is read on
 * every call, so both API clients follow a change.
 */
object AppConfig {
    const val BACKEND_VERSION = "1.0"

    val API_URL: String
        get() = System.getProperty("sellero.api.url") ?: BuildConfig.API_URL
}
