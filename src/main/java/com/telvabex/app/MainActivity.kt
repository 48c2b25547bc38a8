package com.telvabex.app

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.mutableStateOf
import com.telvabex.app.ui.SanchoNav
import com.telvabex.app.ui.conversationRoute
import com.telvabex.app.ui.theme.SanchoTheme

/** The single activity: the themed navigation shell. */
class MainActivity : ComponentActivity() {
    /** The route the latest intent asks for; SanchoNav opens it, then clears it. */
    internal val requestedRoute = mutableStateOf<String?>(null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedRoute.value = routeOf(intent)
        setContent { SanchoTheme { SanchoNav() } }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        requestedRoute.value = routeOf(intent)
    }

    /** A message notification's phone and name open that conversation. */
    private fun routeOf(intent: Intent): String? =
        intent.getStringExtra("phone")?.let { conversationRoute(it, intent.getStringExtra("name").orEmpty()) }
}
