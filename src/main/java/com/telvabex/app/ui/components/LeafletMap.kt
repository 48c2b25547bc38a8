/*
 * Shows a Leaflet map in a WebView whose page is served from app assets. The factory builds the
 * WebView, keeps it in shared state, and marks the page ready when loading finishes. Two effects
 * keyed on that flag then send the stops JSON and the focus choice to the page's script functions,
 * and disposal destroys the WebView.
 */
package com.telvabex.app.ui.components

import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import androidx.webkit.WebViewAssetLoader

/**
 * Leaflet map hosted locally via WebViewAssetLoader: assets served as
 * https://appassets.androidplatform.net/... The itinerary and focus are
 * pushed into the page through its JavaScript functions once it has loaded.
 */
@Composable
fun LeafletMap(
    stopsJson: String,
    focusIndex: Int = -1,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    // Holds the WebView built in the factory so the effects and disposal can reach it; it stays
    // null until the factory runs.
    val webViewRef = remember { mutableStateOf<WebView?>(null) }
    // Becomes true once onPageFinished fires; both effects key on it, so calls are skipped before
    // load and replayed after.
    val pageReady = remember { mutableStateOf(false) }

    AndroidView(
        modifier = modifier,
        factory = { ctx ->
            val loader = WebViewAssetLoader.Builder()
                .addPathHandler("/", WebViewAssetLoader.AssetsPathHandler(ctx))
                .build()
            WebView(ctx).apply {
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                settings.javaScriptEnabled = true
                settings.domStorageEnabled = true
                webViewClient = object : WebViewClient() {
                    // Only requests to the asset host go through the loader; any other host
                    // returns null, so the WebView fetches it normally.
                    override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest) =
                        if (request.url.host == "appassets.androidplatform.net") {
                            loader.shouldInterceptRequest(request.url)
                        } else null
                    override fun onPageFinished(view: WebView, url: String) {
                        pageReady.value = true
                    }
                }
                loadUrl("https://appassets.androidplatform.net/leaflet.html")
                webViewRef.value = this
            }
        }
    )

    // Reruns when readiness or the JSON changes; the window check inside the script skips the call
    // if the page has no renderItinerary.
    LaunchedEffect(pageReady.value, stopsJson) {
        if (pageReady.value) {
            // Escape backslashes and single quotes for the JS string literal.
            val safe = stopsJson.replace("\\", "\\\\").replace("'", "\\'")
            webViewRef.value?.evaluateJavascript("window.renderItinerary && renderItinerary('$safe')", null)
        }
    }

    LaunchedEffect(pageReady.value, focusIndex) {
        if (pageReady.value) {
            // A negative focusIndex, such as the default -1, shows all stops instead of focusing
            // on one.
            if (focusIndex >= 0) webViewRef.value?.evaluateJavascript("window.focusStop && focusStop($focusIndex)", null)
            else webViewRef.value?.evaluateJavascript("window.showAll && showAll()", null)
        }
    }

    DisposableEffect(Unit) {
        // The Unit key means this runs only when the composable leaves composition.
        onDispose { webViewRef.value?.destroy() }
    }
}
