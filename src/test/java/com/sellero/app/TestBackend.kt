package com.sellero.app

import androidx.compose.ui.test.SemanticsNodeInteractionsProvider
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import com.sellero.backend.StubBackend
import java.net.ServerSocket
import org.junit.rules.ExternalResource

/** Starts stubs/backend once and points the app at it before each test's activity starts. */
class TestBackend : ExternalResource() {
    override fun before() = up()

    companion object {
        private val backend by lazy { StubBackend.start() }

        fun up() {
            System.setProperty("sellero.api.url", backend.url)
        }

        /** Points the app at a port where nothing listens. */
        fun down() {
            val port = ServerSocket(0).use { it.localPort }
            System.setProperty("sellero.api.url", "http://127.0.0.1:$port/api")
        }
    }
}

/** Waits until a node with this text (substring when substring is set) is in the tree. */
fun ComposeTestRule.waitForText(text: String, substring: Boolean = false) {
    waitUntil(10_000) { onAllNodes(hasText(text, substring)).fetchSemanticsNodes().isNotEmpty() }
}
