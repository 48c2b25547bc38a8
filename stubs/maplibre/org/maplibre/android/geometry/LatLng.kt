/* Stand-in for MapLibre's coordinates (see org.maplibre.android.MapLibre). */
package org.maplibre.android.geometry

/**
 * This LatLng accepts any latitude, NaN included, where MapLibre's throws outside ±90.
 */
data class LatLng(val latitude: Double, val longitude: Double)

class LatLngBounds(val north: Double, val east: Double, val south: Double, val west: Double) {
    val center: LatLng get() = LatLng((north + south) / 2, (east + west) / 2)

    class Builder {
        private val points = mutableListOf<LatLng>()
        fun include(p: LatLng) = apply { points += p }
        fun build(): LatLngBounds {
            require(points.size >= 2) { "bounds need at least two points" }
            return LatLngBounds(points.maxOf { it.latitude }, points.maxOf { it.longitude }, points.minOf { it.latitude }, points.minOf { it.longitude })
        }
    }
}
