package com.sellero.app

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import androidx.activity.compose.setContent
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.sellero.backend.StubBackend
import java.net.ServerSocket
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.After
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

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

/** MainActivity against stubs/backend, on a screen tall enough that nothing needs scrolling. */
@OptIn(ExperimentalCoroutinesApi::class, ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h3000dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
abstract class AppTest {
    @get:Rule(order = 0) val backend = TestBackend()
    // A standard dispatcher runs the screens' coroutines on the test thread, as the main thread does
    // in the app; the default unconfined one would resume them on the IO threads they wait on.
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>(StandardTestDispatcher())

    /** Disposes the screens before the activity goes: a search screen left composed stalls the next test. */
    @After
    fun disposeContent() {
        rule.runOnIdle { rule.activity.setContent { } }
        rule.waitForIdle()
    }

    /** The stand-in wallet's address: SHA-256 of its seed, in Base58. */
    val walletAddress = "EbXTw2nD6613nJfKfLJsNwLx994EWz4fuBMswMdk8oM6"

    fun waitForText(text: String, substring: Boolean = false) =
        rule.waitUntil(10_000) { rule.onAllNodes(hasText(text, substring)).fetchSemanticsNodes().isNotEmpty() }

    fun tab(label: String) = rule.onNode(hasText(label) and hasClickAction()).performClick()

    fun click(text: String) = rule.onNodeWithText(text).performClick()

    /** Opens a token from the Peg board. */
    fun openFromBoard(symbol: String) {
        waitForText(symbol)
        rule.onNodeWithText(symbol).performClick()
        waitForText("Market cap", substring = true)
    }

    /** Makes an activity resolve the wallet association intent, as an installed wallet app does. */
    fun installWallet() {
        val component = ComponentName("app.wallet", "app.wallet.Associate")
        val packageManager = shadowOf(rule.activity.packageManager)
        packageManager.addActivityIfNotPresent(component)
        packageManager.addIntentFilterForActivity(
            component,
            IntentFilter(Intent.ACTION_VIEW).apply { addDataScheme("solana-wallet") },
        )
    }
}
