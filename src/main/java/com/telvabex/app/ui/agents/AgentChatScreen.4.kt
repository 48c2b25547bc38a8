package com.telvabex.app.ui.agents

import android.content.Context
import android.graphics.Color
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView

/** Wraps the given HTML fragment in a page and shows it in a WebView with JavaScript off. */
@Composable
private fun ChatWidgetWeb(html: String, modifier: Modifier = Modifier) {
    val wrapped =
        """<!doctype html><html><head><meta name='viewport' content='width=390,initial-scale=1'>""" +
        """<style>html,body{margin:0;padding:0;background:#FBFAF6}</style></head><body>""" +
        html + "</body></html>"
    AndroidView(
        modifier = modifier,
        factory = { ctx: Context ->
            WebView(ctx).apply {
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
                )
                setBackgroundColor(Color.TRANSPARENT)
                // Scripts inside the fragment will not run.
                settings.javaScriptEnabled = false
                loadDataWithBaseURL(null, wrapped, "text/html", "utf-8", null)
            }
        },
        update = { it.loadDataWithBaseURL(null, wrapped, "text/html", "utf-8", null) },
    )
}

private val AI_NOTICE_BODY =
    "Sancho y Panza is powered by a generative artificial-intelligence model to help you track, " +
    "describe, and present your travels. Responses are AI-generated; please verify important " +
    "details and note that geographic attributions may occasionally be inaccurate."

private data class ChatMessage(val from: String, val text: String, val toolWidget: String? = null)
