package com.telvabex.app.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView

import org.maplibre.android.MapLibre
import org.maplibre.android.annotations.MarkerOptions
import org.maplibre.android.camera.CameraPosition
import org.maplibre.android.geometry.LatLng
import org.maplibre.android.maps.MapView

private const val STYLE_URL = "https://tiles.openfreemap.org/styles/bright"

/**
 * Small, static MapLibre map showing one point with a marker. Gestures are
 * disabled: this is a preview thumbnail, not an explorable map.
 *
 * Uses the OpenFreeMap hosted `bright` style.
 */
@Composable
fun AddressMap(
    lat: Double,
    lng: Double,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    // A new point gets a new map view, placed at that point.
    val mapView = remember(lat, lng) {
        // MapLibre must be initialised before a MapView is built, so this call comes first in the
        // same remember block.
        MapLibre.getInstance(context)
        MapView(context)
    }

    // Keyed on the view, so it runs once per point and the old view is torn down.
    DisposableEffect(mapView) {
        // Nothing else drives this view's lifecycle, so it is driven here, and onDispose undoes it
        // in reverse order.
        mapView.onCreate(null)
        mapView.onStart()
        mapView.onResume()
        mapView.getMapAsync { map ->
            with(map.uiSettings) {
                setAllGesturesEnabled(false)
                setAttributionEnabled(false)
                setLogoEnabled(false)
            }
            map.setStyle(STYLE_URL) {
                map.cameraPosition = CameraPosition.Builder()
                    .target(LatLng(lat, lng))
                    .zoom(14.5)
                    .build()
                map.addMarker(MarkerOptions().position(LatLng(lat, lng)))
            }
        }
        onDispose {
            mapView.onPause()
            mapView.onStop()
            mapView.onDestroy()
        }
    }

    key(mapView) { AndroidView(factory = { mapView }, modifier = modifier) }
}
