/* Stand-in for MapLibre's MapView and map (see org.maplibre.android.MapLibre). */
package org.maplibre.android.maps

import android.content.Context
import android.os.Bundle
import android.widget.FrameLayout
import org.maplibre.android.annotations.MarkerOptions
import org.maplibre.android.camera.CameraPosition
import org.maplibre.android.geometry.LatLngBounds
import org.maplibre.android.style.layers.Layer
import org.maplibre.android.style.sources.Source
import kotlin.math.ln
import kotlin.math.max

fun interface OnMapReadyCallback {
    fun onMapReady(map: MapLibreMap)
}

/** A map view that draws nothing; its lifecycle state and its one map are kept. */
class MapView(context: Context) : FrameLayout(context) {
    private val map = MapLibreMap()
    var lifecycle: String = "new"
        private set

    fun onCreate(savedInstanceState: Bundle?) { lifecycle = "created" }
    fun onStart() { lifecycle = "started" }
    fun onResume() { lifecycle = "resumed" }
    fun onPause() { lifecycle = "paused" }
    fun onStop() { lifecycle = "stopped" }
    fun onDestroy() { lifecycle = "destroyed" }

    /** The map is ready at once: there is no renderer to wait for. */
    fun getMapAsync(callback: OnMapReadyCallback) = callback.onMapReady(map)
}

class UiSettings {
    val shown = mutableMapOf("gestures" to true, "attribution" to true, "logo" to true, "compass" to true)
    fun setAllGesturesEnabled(enabled: Boolean) { shown["gestures"] = enabled }
    fun setAttributionEnabled(enabled: Boolean) { shown["attribution"] = enabled }
    fun setLogoEnabled(enabled: Boolean) { shown["logo"] = enabled }
    fun setCompassEnabled(enabled: Boolean) { shown["compass"] = enabled }
}

class MapLibreMap {
    val uiSettings = UiSettings()
    var style: Style? = null
        private set
    var cameraPosition: CameraPosition = CameraPosition.Builder().build()
    val markers = mutableListOf<MarkerOptions>()

    fun setStyle(url: String, onLoaded: Style.OnStyleLoaded) = load(Style(url), onLoaded)
    fun setStyle(builder: Style.Builder, onLoaded: Style.OnStyleLoaded) = load(Style(builder.json), onLoaded)

    private fun load(s: Style, onLoaded: Style.OnStyleLoaded) {
        style = s
        onLoaded.onStyleLoaded(s)
    }

    @JvmName("moveCameraTo")
    fun setCameraPosition(position: CameraPosition) { cameraPosition = position }

    fun addMarker(options: MarkerOptions): MarkerOptions = options.also { markers += it }

    /** The camera that shows the bounds: their centre, zoomed so the larger span fits the world's 360°. */
    fun getCameraForLatLngBounds(bounds: LatLngBounds, padding: IntArray): CameraPosition {
        val span = max(bounds.north - bounds.south, bounds.east - bounds.west).coerceAtLeast(1e-6)
        return CameraPosition.Builder().target(bounds.center).zoom(ln(360.0 / span) / ln(2.0) - 1).build()
    }
}

/** A loaded style: its source (a URL or inline JSON) and the sources and layers added to it. */
class Style(val uri: String) {
    val sources = mutableListOf<Source>()
    val layers = mutableListOf<Layer>()

    fun addSource(source: Source) { sources += source }
    fun addLayer(layer: Layer) { layers += layer }

    fun interface OnStyleLoaded {
        fun onStyleLoaded(style: Style)
    }

    class Builder {
        var json: String = ""
            private set
        fun fromJson(json: String): Builder = apply { this.json = json }
    }
}
