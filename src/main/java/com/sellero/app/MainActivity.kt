/*
 * Sets up the single activity. It draws edge to edge with transparent dark system bars and
 * initializes WatchlistStore with the application context. It then builds a WalletController from
 * an ActivityResultSender and the private "wallet" preferences and hands it to SelleRoApp.
 */
package com.sellero.app

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import com.solana.mobilewalletadapter.clientlib.ActivityResultSender

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge(
            statusBarStyle = SystemBarStyle.dark(android.graphics.Color.TRANSPARENT),
            navigationBarStyle = SystemBarStyle.dark(android.graphics.Color.TRANSPARENT),
        )
        WatchlistStore.init(applicationContext)
        // The sender is created in onCreate, before the activity starts, because it registers for
        // activity results.
        val sender = ActivityResultSender(this)
        val preferences = getSharedPreferences("wallet", MODE_PRIVATE)
        val walletController = WalletController(sender, preferences)
        setContent {
            SelleRoApp(walletController = walletController)
        }
    }
}
