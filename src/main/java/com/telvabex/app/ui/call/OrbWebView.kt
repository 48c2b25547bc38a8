package com.telvabex.app.ui.call

import android.graphics.Color
import android.webkit.WebView
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView

/** The orb: a softly breathing saffron sphere, drawn by the page below. */
private const val ORB_HTML = """<!doctype html><html><head><meta name="viewport" content="width=device-width,initial-scale=1">
<style>html,body{margin:0;height:100%;background:transparent;display:flex;align-items:center;justify-content:center}
.orb{width:78%;aspect-ratio:1;border-radius:50%;background:radial-gradient(circle at 35% 30%,#FFE3A3,#F0A020 55%,#9A5A00);
animation:breathe 2.4s ease-in-out infinite}@keyframes breathe{50%{transform:scale(1.08);filter:brightness(1.12)}}</style>
</head><body><div class="orb"></div></body></html>"""

/** The live call's centerpiece while the agent is talking: the animated orb in a WebView. */
@Composable
fun OrbWebView(modifier: Modifier = Modifier) {
    AndroidView(
        factory = { ctx ->
            WebView(ctx).apply {
                setBackgroundColor(Color.TRANSPARENT)
                loadDataWithBaseURL(null, ORB_HTML, "text/html", "utf-8", null)
            }
        },
        modifier = modifier,
    )
}
