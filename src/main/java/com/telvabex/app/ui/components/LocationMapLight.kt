/*
 * Shows a tappable profile location card whose top half is a small map drawn in a WebView.
 * ProfileLocationCard emits nothing unless both coordinates are present. Otherwise it stacks
 * LocationMapLight above a row with a pin icon, the name, the address and a chevron.
 * LocationMapLight serves a bundled HTML page through WebViewAssetLoader and waits for the page to
 * finish loading. It then pushes the coordinates in through JavaScript and destroys the WebView
 * when it leaves composition.
 */
package com.telvabex.app.ui.components

import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ChevronRight
import androidx.compose.material.icons.rounded.Place
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.webkit.WebViewAssetLoader
import com.telvabex.app.data.CallLocationDto
import com.telvabex.app.ui.theme.SanchoType
import com.telvabex.app.ui.theme.tokens

/**
 * Compact map for the profile location card: a WebView loading
 * assets/leaflet_pin.html that plots a pin at the given coordinates.
 */
@Composable
fun LocationMapLight(
    lat: Double,
    lng: Double,
    modifier: Modifier = Modifier,
) {
    // Holds the WebView built in the factory so the effects below can reach it after creation.
    var web by remember { mutableStateOf<WebView?>(null) }
    // Set by onPageFinished; coordinates sent before this would hit a page whose script has not
    // run yet.
    var ready by remember { mutableStateOf(false) }

    // The factory runs once and there is no update lambda, so coordinate changes reach the page
    // through the LaunchedEffect instead of a reload.
    AndroidView(
        modifier = modifier,
        factory = { context ->
            val loader = WebViewAssetLoader.Builder()
                .addPathHandler("/", WebViewAssetLoader.AssetsPathHandler(context))
                .build()
            WebView(context).apply {
                // Fills the parent so the size given by the Compose modifier decides the map area.
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                )
                // Paper-coloured background so the view never flashes white
                // before the tiles load.
                setBackgroundColor(0xFFF4F1EA.toInt())
                isVerticalScrollBarEnabled = false
                isHorizontalScrollBarEnabled = false
                settings.javaScriptEnabled = true
                settings.domStorageEnabled = true
                webViewClient = object : WebViewClient() {
                    override fun shouldInterceptRequest(
                        view: WebView,
                        request: WebResourceRequest,
                    ): WebResourceResponse? =
                        if (request.url.host == "appassets.androidplatform.net")
                            loader.shouldInterceptRequest(request.url) else null
                    // Repeated calls are harmless, because setting the state to true again does
                    // not change it.
                    override fun onPageFinished(view: WebView, url: String) {
                        ready = true
                    }
                }
                // The page loads over the asset-loader https host rather than a file URL, so it
                // passes through the interceptor above.
                loadUrl("https://appassets.androidplatform.net/leaflet_pin.html")
                web = this
            }
        },
    )

    // Reruns when the page becomes ready or the coordinates change; the first run, while ready is
    // false, does nothing.
    LaunchedEffect(ready, lat, lng) {
        // The window.setLocation guard turns the call into a no-op if the page defines no such
        // function; the doubles go in through their toString, so 48.85 becomes "48.85".
        if (ready) web?.evaluateJavascript("window.setLocation && setLocation($lat,$lng)", null)
    }

    // The Unit key means cleanup runs only when this composable leaves composition, not on
    // recomposition.
    DisposableEffect(Unit) {
        onDispose { web?.destroy() }
    }
}

/**
 * Tappable card with a small map of the location, its business name and
 * address. Nothing is shown when the coordinates are missing.
 */
@Composable
fun ProfileLocationCard(
    loc: CallLocationDto,
    onOpen: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val t = tokens()
    // Each elvis return stops the composable, so a missing lat or lng shows no card at all.
    val lat = loc.lat ?: return
    val lng = loc.lng ?: return
    // Clipping comes before background and clickable, so the fill and the ripple follow the
    // rounded shape.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(t.radius.card))
            .background(t.color.surface)
            .clickable(onClick = onOpen),
    ) {
        // Only the top corners are rounded, to match the card's outline.
        LocationMapLight(
            lat = lat,
            lng = lng,
            modifier = Modifier
                .fillMaxWidth()
                .height(150.dp)
                .clip(RoundedCornerShape(topStart = t.radius.card, topEnd = t.radius.card)),
        )
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(t.space.md),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(t.space.sm),
        ) {
            Icon(
                Icons.Rounded.Place,
                contentDescription = null,
                modifier = Modifier.size(t.icon.md),
                tint = t.color.saffronText,
            )
            // The weight gives the text whatever width the two icons leave, keeping the chevron at
            // the end.
            Column(modifier = Modifier.weight(1f)) {
                // A null or blank business name falls back to "Location".
                Text(
                    text = loc.business?.takeIf { it.isNotBlank() } ?: "Location",
                    style = SanchoType.body,
                    color = t.color.fg,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // A blank address leaves out the second line entirely.
                if (loc.address.isNotBlank()) {
                    Text(
                        text = loc.address,
                        style = SanchoType.bodySm,
                        color = t.color.muted,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
            Icon(
                Icons.Outlined.ChevronRight,
                contentDescription = null,
                modifier = Modifier.size(t.icon.md),
                tint = t.color.muted,
            )
        }
    }
}
