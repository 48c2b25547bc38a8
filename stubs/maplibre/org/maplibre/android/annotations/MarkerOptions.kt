/* Stand-in for MapLibre's marker options (see org.maplibre.android.MapLibre). */
package org.maplibre.android.annotations

import org.maplibre.android.geometry.LatLng

class MarkerOptions {
    var position: LatLng? = null
        private set
    fun position(p: LatLng) = apply { position = p }
}
