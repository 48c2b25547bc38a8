/* Stand-in for MapLibre's camera position (see org.maplibre.android.MapLibre). */
package org.maplibre.android.camera

import org.maplibre.android.geometry.LatLng

/**
 * Unset builder values are 0 here; MapLibre's builder defaults them to -1.
 */
data class CameraPosition(val target: LatLng?, val zoom: Double, val tilt: Double, val bearing: Double) {
    class Builder {
        private var target: LatLng? = null
        private var zoom = 0.0
        private var tilt = 0.0
        private var bearing = 0.0
        fun target(t: LatLng) = apply { target = t }
        fun zoom(z: Double) = apply { zoom = z }
        fun tilt(t: Double) = apply { tilt = t }
        fun bearing(b: Double) = apply { bearing = b }
        fun build() = CameraPosition(target, zoom, tilt, bearing)
    }
}
