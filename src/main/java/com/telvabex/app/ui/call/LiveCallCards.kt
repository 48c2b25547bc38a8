/*
 * Draws two cards for a call screen: a live order list and a caller location card. The order card
 * shows a header, then one row per order line with a coloured attention dot, the name, an optional
 * note and the quantity. The location card shows a header with the business name and a small map
 * below it. When either coordinate is missing, the location card draws nothing. A private
 * composable hosts a MapLibre MapView and runs its lifecycle callbacks by hand from a
 * DisposableEffect.
 */
package com.telvabex.app.ui.call

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Place
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.telvabex.app.data.CallLocationDto
import com.telvabex.app.data.CallOrderLineDto
import com.telvabex.app.ui.components.LocationMapLight
import com.telvabex.app.ui.theme.SanchoTokens
import com.telvabex.app.ui.theme.SanchoType
import com.telvabex.app.ui.theme.tokens
import org.maplibre.android.MapLibre
import org.maplibre.android.annotations.MarkerOptions
import org.maplibre.android.camera.CameraPosition
import org.maplibre.android.geometry.LatLng
import org.maplibre.android.maps.MapView

/**
 * Rows follow the order of lines, and an empty list leaves only the header row. The dot colour
 * comes from attentionColor, and qtyLabel supplies the quantity text.
 */
@Composable
fun LiveCallOrderCard(lines: List<CallOrderLineDto>, modifier: Modifier = Modifier) {
    val t = tokens()
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(t.radius.card))
            .background(t.color.surface)
            .padding(t.space.lg),
        verticalArrangement = Arrangement.spacedBy(t.space.sm),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box(
                Modifier
                    .size(t.space.sm)
                    .clip(CircleShape)
                    .background(t.color.saffronText),
            )
            Spacer(Modifier.width(t.space.sm))
            Text(
                "Live order",
                color = t.color.muted,
                style = SanchoType.label,
            )
        }
        for (ln in lines) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Box(
                    Modifier
                        .size(7.dp)
                        .clip(CircleShape)
                        .background(ln.attention.attentionColor(t)),
                )
                Spacer(Modifier.width(t.space.sm))
                // The weight gives the name column whatever width remains, so a long name or note
                // ellipsizes and the right-aligned quantity stays visible at the row end.
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        ln.name.ifBlank { "?" },
                        color = t.color.fg,
                        style = SanchoType.bodySm,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                    // Blank notes are skipped entirely rather than taking up an empty caption
                    // line.
                    if (ln.keep_in_mind.isNotBlank()) {
                        Text(
                            ln.keep_in_mind,
                            color = t.color.muted,
                            style = SanchoType.caption,
                            maxLines = 2,
                            overflow = TextOverflow.Ellipsis,
                        )
                    }
                }
                Spacer(Modifier.width(t.space.sm))
                // If qty is null, qtyLabel returns an empty string, so the row shows no quantity.
                Text(
                    qtyLabel(ln.qty, ln.unit),
                    color = t.color.fg,
                    style = SanchoType.data,
                    textAlign = TextAlign.End,
                )
            }
        }
    }
}

@Composable
fun CallLocationCard(loc: CallLocationDto, modifier: Modifier = Modifier) {
    val t = tokens()
    // These early returns happen before anything is emitted, so a location lacking lat or lng
    // produces no card at all, not even the header.
    val lat = loc.lat ?: return
    val lng = loc.lng ?: return
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(t.radius.card))
            .background(t.color.surface),
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(t.space.md),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(
                imageVector = Icons.Rounded.Place,
                contentDescription = null,
                tint = t.color.saffronText,
                modifier = Modifier.size(t.icon.md),
            )
            Spacer(Modifier.width(t.space.sm))
            // If the business name is blank, the header shows a generic fallback label instead.
            Text(
                loc.business.ifBlank { "Caller location" },
                color = t.color.fg,
                style = SanchoType.bodySm,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        // Only the bottom corners are rounded. The map's square top meets the header row, and its
        // bottom follows the card's corner radius.
        LocationMapLight(
            lat = lat,
            lng = lng,
            modifier = Modifier
                .fillMaxWidth()
                .height(140.dp)
                .clip(
                    RoundedCornerShape(
                        topStart = 0.dp,
                        topEnd = 0.dp,
                        bottomStart = t.radius.card,
                        bottomEnd = t.radius.card,
                    ),
                ),
        )
    }
}

/**
 * The remember is keyed on lat and lng, so new coordinates build a new MapView. The
 * DisposableEffect then disposes the old view and starts the new one. MapLibre.getInstance
 * initializes the library, which must happen before a MapView is constructed.
 */
@Composable
private fun CallLocationMap(lat: Double, lng: Double, modifier: Modifier = Modifier) {
    val context = LocalContext.current
    val mapView = remember(lat, lng) {
        MapLibre.getInstance(context)
        MapView(context)
    }
    // Drives the MapView lifecycle manually for as long as it is in the composition.
    DisposableEffect(mapView) {
        // Passing null means the view starts with no saved instance state. The create, start and
        // resume calls mirror an activity coming to the foreground.
        mapView.onCreate(null)
        mapView.onStart()
        mapView.onResume()
        // With gestures turned off, the map is a static preview that the user cannot pan or zoom.
        // Attribution and logo overlays are also hidden.
        mapView.getMapAsync { map ->
            map.uiSettings.apply {
                setAllGesturesEnabled(false)
                setAttributionEnabled(false)
                setLogoEnabled(false)
            }
            // The camera and marker are set inside the style-loaded callback, so they are applied
            // only once the style is ready.
            map.setStyle(LIGHT_STYLE) {
                map.cameraPosition = CameraPosition.Builder()
                    .target(LatLng(lat, lng))
                    .zoom(14.5)
                    .build()
                map.addMarker(MarkerOptions().position(LatLng(lat, lng)))
            }
        }
        // Runs when the composable leaves the composition or the view is replaced. The pause, stop
        // and destroy calls reverse the startup order.
        onDispose {
            mapView.onPause()
            mapView.onStop()
            mapView.onDestroy()
        }
    }
    // The factory returns the remembered instance, so the hosted view is the same one whose
    // lifecycle is driven above.
    AndroidView(factory = { mapView }, modifier = modifier)
}

/**
 * Only the exact values "underline" and "note" pick red or saffron. Any other value, including an
 * empty string, falls back to green.
 */
private fun String.attentionColor(t: SanchoTokens): Color = when (this) {
    "underline" -> t.color.red
    "note" -> t.color.saffronText
    else -> t.color.green
}

// Whole quantities are shown without decimals, others with one decimal place.
private fun qtyLabel(qty: Double?, unit: String): String =
    qty?.let {
        // For example, 3.0 equals its Long round-trip and gives "3", while 2.5 does not and gives
        // "2.5". With a blank unit, "3 " is trimmed to "3".
        val n = if (it == it.toLong().toDouble()) it.toLong().toString() else "%.1f".format(it)
        "$n $unit".trim()
    }.orEmpty()

/**
 * This is the style that CallLocationMap loads with setStyle before placing the camera and marker.
 */
private const val LIGHT_STYLE = "https://tiles.openfreemap.org/styles/positron"
